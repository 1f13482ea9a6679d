package mobi.oneway.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

import mobi.oneway.sdk.core.SdkContext;

public class DeviceInfo {

    /**
     * The Android ID; null without a context.
     */
    public static String getDeviceId(Context context) {
        return context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * An id made from the device's build fields, for when no Android ID can be read.
     */
    public static String getDefaultDeviceId(Context context) {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }

    public static Object getSystemService(String name) {
        Context context = SdkContext.getContext();
        return context == null ? null : context.getSystemService(name);
    }
}
