/*
 * Keeps the preference store handed to load so that put can write into it later. load asks
 * AdvertisingIdAdapter to fetch the id only when fetch is true, the type is ADVERTISING_ID and the
 * adapter reports the library present, and it passes this store along for the result.
 */
package com.dorrarex.SDK;

import android.content.Context;

/**
 * Loads the advertising id (when the platform library is present) into the preference store.
 */
public class AdvertisingIdStore {
    public enum IdType {ADVERTISING_ID}

    public enum Key {ADVERTISING_ID}

    private final IdType type;
    private SdkPreferences preferences;

    public AdvertisingIdStore(IdType type) {
        this.type = type;
    }

    public void load(Context context, SdkPreferences preferences, boolean fetch) {
        this.preferences = preferences;
        if (fetch && type == IdType.ADVERTISING_ID && AdvertisingIdAdapter.isAdvertisingIdAvailable()) {
            AdvertisingIdAdapter.fetchAdvertisingId(context, preferences, this);
        }
    }

    /**
     * load must have run first, since it is what sets preferences; the value is stored under the
     * key's enum name, "ADVERTISING_ID".
     */
    public void put(Key key, String value) {
        preferences.put(key.name(), value);
    }
}
