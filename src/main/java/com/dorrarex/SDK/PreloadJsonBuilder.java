/*
 * Builds a preload request body. It takes the JSON from the request parameters, adds the stored
 * last campaign id once and attaches cached ad items under preloadvideos. Those items are read
 * from the database through DBHelper.findAll. When that read fails, the list passed to the
 * constructor is sent instead, together with the supportShare flag. Both callbacks put into the
 * same JSONObject that build returns.
 */
package com.dorrarex.SDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadJsonBuilder extends BaseRequest {
    /**
     * Fallback list, read only when the database read fails; it may be null or empty, and then no
     * preloadvideos is added.
     */
    private ArrayList<AdItem> videos;

    private boolean supportShare;

    private SdkPreferences storage;

    PreloadJsonBuilder(final SdkPreferences storage, ArrayList<AdItem> videoList, boolean supportShare) {
        this.videos = videoList;

        this.supportShare = supportShare;

        this.storage = storage;
    }

    @Override
    public JSONObject build(RequestParams requestParams, ApiCallback callback) {
        final JSONObject json = requestParams.getJsonBody();

        // -1 marks that no id is stored; ids of 0 or below are never sent.
        long lastCampaignId = storage.getLong("lastCampaignId", -1L);

        if (lastCampaignId > 0) {
            try {
                json.put("lastCampaignId", lastCampaignId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Resetting to -1 right after reading means an id goes out in at most one request; for
        // example, 42 is sent now and the next build finds -1.
        storage.putLong("lastCampaignId", -1L);

        DBHelper.getInstance(Dorrarex.sharedInstance().getContext())
                .findAll(AdItem.class, new DbCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        List list = (List) result;

                        if (list != null && list.size() > 0) {
                            // This local list shadows the videos field and holds the items rebuilt
                            // from database rows.
                            List<AdItem> videos = new ArrayList<AdItem>();

                            for (HashMap<String, Object> map : (List<HashMap<String, Object>>) list) {
                                AdItem video = AdItem.fromMap(map);
                                videos.add(video);
                            }

                            try {
                                JSONArray array = new JSONArray();
                                Iterator<AdItem> iterator = videos.iterator();
                                while (iterator.hasNext()) {
                                    // Each item's toShortString must be valid JSON text. One bad
                                    // item throws JSONException before the put below, so
                                    // preloadvideos is left out entirely.
                                    JSONObject item = new JSONObject(iterator.next().toShortString());

                                    array.put(item);
                                }

                                json.put("preloadvideos", array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        if (videos != null && videos.size() > 0) {

                            // The loop runs over a copy, so changes to the field's list during the
                            // loop do not disturb it.
                            CopyOnWriteArrayList<AdItem> videoList = new CopyOnWriteArrayList<AdItem>(
                                    videos);

                            try {
                                JSONArray array = new JSONArray();
                                for (AdItem adItem : videoList) {
                                    JSONObject item = new JSONObject(adItem.toShortString());

                                    array.put(item);
                                }

                                json.put("preloadvideos", array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // supportShare is put inside this error branch, after the fallback
                            // list.
                            json.put("supportShare", supportShare);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

        // Returns the object getJsonBody gave, with the fields above put into it.
        return json;
    }
}
