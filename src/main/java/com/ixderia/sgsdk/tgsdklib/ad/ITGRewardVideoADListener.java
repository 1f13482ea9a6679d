/*
 * Callbacks telling whether a rewarded ad's award succeeded or failed.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
    void onADAwardSuccess(String adName);

    void onADAwardFailed(String adName, String error);
}
