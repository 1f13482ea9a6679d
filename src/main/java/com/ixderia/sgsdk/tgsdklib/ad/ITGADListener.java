/*
 * Callbacks for an ad's show outcome, click, close and completion, keyed by name.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADListener {
    void onShowSuccess(String adName);

    void onShowFailed(String adName, String error);

    void onADClick(String adName);

    void onADClose(String adName);

    void onADComplete(String adName);
}
