package com.ixderia.sgsdk.tgsdklib.request;

import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a partner account (at init, the device id) to a tgid; the reply's "new" is "1" when the
 * bind made a new player.
 */
public class PartnerBindRequest extends AccountRequest {
    private boolean newPlayer = false;

    public PartnerBindRequest() {
        super("partner_bind");
    }

    public boolean isNewPlayer() {
        return newPlayer;
    }

    @Override
    protected Map<String, String> parseResponse(JSONObject json) {
        newPlayer = "1".equals(json.optString("new"));
        return super.parseResponse(json);
    }
}
