package com.dorrarex.SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class for preloading splash ad
 */
public class PreloadSplashADRequestItem extends BaseRequest {
    /**
     * The splash ad item to be preloaded
     */
    private SplashADItem splashItem;

    /**
     * Creates new preload splash ad request item
     * @param spItem The splash ad item to be preloaded
     */
    PreloadSplashADRequestItem(SplashADItem spItem) {
        splashItem = spItem;
    }

    @Override
    public JSONObject build(RequestParams params, ApiCallback callback) {

        JSONObject data = params.getJsonBody();

        // lastCampaignId is sent only for a stored item with a positive campaign ID.
        if (splashItem != null) {
            long campaignId = splashItem.getCampaignID();
            if (campaignId > 0) {
                try {
                    data.put("lastCampaignId", campaignId);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }

        try {
            // The full ad data is sent only when both campaign and creative IDs are positive. A
            // JSON error here still keeps lastCampaignId in the request.
            if (splashItem != null && splashItem.getCampaignID() > 0 && splashItem.getCreativeID() > 0)
                data.put("splasherAd", new JSONObject(splashItem.getAdData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public String toString() {
        return "PreloadSplashADRequestItem{" +
                "item=" + splashItem +
                '}';
    }
}
