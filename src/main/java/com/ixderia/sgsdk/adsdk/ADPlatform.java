package com.ixderia.sgsdk.adsdk;

/**
 * The third-party ad networks TGSDK can mediate; TGSDKAD probes each one at setup.
 */
public class ADPlatform {
    public static String[] ADSDK_NAMES = {"third_unityads", "third_vungle", "third_domob", "third_oneway"};
}
