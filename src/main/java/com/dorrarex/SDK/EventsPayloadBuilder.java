/*
 * Builds the events request body: it takes the JSON body from the request params and adds every
 * event from the SdkPreferences store, each turned into an object through toMap, as an array under
 * "events".
 */
package com.dorrarex.SDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventsPayloadBuilder extends BaseRequest {
    private SdkPreferences eventStore;

    public EventsPayloadBuilder(SdkPreferences eventStore) {
        this.eventStore = eventStore;
    }

    @Override
    public JSONObject build(RequestParams requestParams, ApiCallback callback) {
        JSONObject jsonObject = requestParams.getJsonBody();
        try {
            JSONArray events = new JSONArray();
            for (TrackingEvent event : eventStore.getEvents()) {
                events.put(new JSONObject(event.toMap()));
            }
            jsonObject.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
