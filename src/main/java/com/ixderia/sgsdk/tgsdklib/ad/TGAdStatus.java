/*
 * Enum of ad readiness outcomes, running from SDK not initialized to TGADIsOK.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public enum TGAdStatus {
    TGSDKNotInitialize, TGADNotPreload, TGADConfigNotFound, TGADIsABTest, TGADNotReady, TGADIsOK
}
