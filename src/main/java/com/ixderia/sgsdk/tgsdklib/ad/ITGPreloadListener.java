/*
 * Callbacks for preload results: whole batches by scenes, or single ads loaded.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
    void onPreloadSuccess(String scenes);

    void onPreloadFailed(String scenes, String error);

    void onVideoADLoaded(String adName);

    void onCPADLoaded(String adName);
}
