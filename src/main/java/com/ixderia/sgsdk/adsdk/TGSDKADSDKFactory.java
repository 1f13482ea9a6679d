package com.ixderia.sgsdk.adsdk;

import android.app.Activity;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.CPAdSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

import java.util.Arrays;

/**
 * Makes the adapter for an ad network name: "tgcpad" is the house ad, the names of ADPlatform are
 * the third-party networks, anything else gives null. With TGSDK_FORCEADSDK set, only that
 * network is made, except when probing (forceable false).
 */
public class TGSDKADSDKFactory {

    public static ITGSDKAD sdk(Activity activity, String name) {
        return sdk(activity, name, true);
    }

    public static ITGSDKAD sdk(Activity activity, String name, boolean forceable) {
        if ("tgcpad".equalsIgnoreCase(name)) {
            return new CPAdSDK();
        }
        String forced = TGSDK.getSDKConfig("debugForceADSDK");
        if (forceable && forced != null && !forced.equalsIgnoreCase(name)) {
            return null;
        }
        return Arrays.asList(ADPlatform.ADSDK_NAMES).contains(name) ? new ThirdPartyAdSDK(name) : null;
    }
}
