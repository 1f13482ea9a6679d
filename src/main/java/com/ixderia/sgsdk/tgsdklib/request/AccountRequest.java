package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

/**
 * An account call to the social host, config tgSocialHost: /user/<action> with the account and
 * its token. The reply's "id" is the user's tgid, "join_date" the register date.
 */
public abstract class AccountRequest extends ServiceRequest {
    public String account;
    public String token;
    private final String action;

    AccountRequest(String action) {
        this.action = action;
    }

    @Override
    protected String getUrl() {
        return TGSDK.getSDKConfig("tgSocialHost") + "/user/" + action + "?";
    }

    @Override
    protected void buildParams() {
        params.put("account", account);
        params.put("token", token);
        params.put("appid", TGSDK.getInstance().appID);
        params.put("channelid", TGSDK.getInstance().channelID);
    }
}
