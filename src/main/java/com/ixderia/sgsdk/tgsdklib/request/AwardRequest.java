package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

/**
 * Tells the public host, config tgPublicHost, whether the show named by adId earned its award.
 */
public class AwardRequest extends ServiceRequest {
    public int retryCount = 3;
    private final String adId;
    private final int rewarded;

    public AwardRequest(String adId, int rewarded) {
        this.adId = adId;
        this.rewarded = rewarded;
    }

    @Override
    protected String getUrl() {
        return TGSDK.getSDKConfig("tgPublicHost") + "/ad/award?";
    }

    @Override
    protected void buildParams() {
        params.put("adid", adId);
        params.put("rewarded", String.valueOf(rewarded));
        params.put("appid", TGSDK.getInstance().appID);
    }
}
