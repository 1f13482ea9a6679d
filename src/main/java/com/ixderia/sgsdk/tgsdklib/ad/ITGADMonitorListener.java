package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * What an ad network reports beside the show: fetch failures, skips and whether a show earned its
 * award (the last only reaches TGSDKAD, which reports it to the server).
 */
public interface ITGADMonitorListener {
    void onADFetchFailed(String adName, String error);

    void onADSkip(String adName);

    void onADAward(boolean rewarded, String adName);
}
