package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

/**
 * Tells the public host, config tgPublicHost, that a rewarded ad was shown; the reply's "adid"
 * names the show for its AwardRequest.
 */
public class ShowAdRequest extends ServiceRequest {
    public int retryCount = 3;
    private String adName, scene, rewardId;

    public ShowAdRequest withAdName(String adName) {
        this.adName = adName;
        return this;
    }

    public ShowAdRequest withScene(String scene) {
        this.scene = scene;
        return this;
    }

    public ShowAdRequest withRewardId(String rewardId) {
        this.rewardId = rewardId;
        return this;
    }

    @Override
    protected String getUrl() {
        return TGSDK.getSDKConfig("tgPublicHost") + "/ad/show?";
    }

    @Override
    protected void buildParams() {
        params.put("adname", adName);
        params.put("scene", scene);
        params.put("rewardid", rewardId);
        params.put("appid", TGSDK.getInstance().appID);
        params.put("tgid", TGSDK.getInstance().tgid);
    }
}
