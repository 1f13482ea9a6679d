/*
 * Wraps one private SharedPreferences file, "dorrarex_sdk", with typed getters and setters that
 * write with apply. It also holds a few SDK values: a random device id made once, the uDID from
 * activation, and change detection for settings. getEvents reads tracking rows from the database,
 * not from preferences.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's preference store.
 */
public class SdkPreferences {
    private final SharedPreferences preferences;

    public SdkPreferences(Context context) {
        preferences = context.getSharedPreferences("dorrarex_sdk", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getString(String key) {
        // Null when the key is missing.
        return preferences.getString(key, null);
    }

    public long getLong(String key, long fallback) {
        return preferences.getLong(key, fallback);
    }

    public int getInt(String key, int fallback) {
        return preferences.getInt(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return preferences.getBoolean(key, fallback);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stores the value (a Long keeps its type) and tells whether it differs from the stored one.
     */
    public boolean putIfChanged(String key, Object value) {
        // value must not be null. It is compared with the raw stored object: a Long 5 against a
        // stored Long 5 returns false and writes nothing.
        if (value.equals(preferences.getAll().get(key))) {
            return false;
        }
        if (value instanceof Long) {
            putLong(key, (Long) value);
        } else {
            // Every value that is not a Long is kept as its String form, so Integer 7 is stored as
            // "7".
            put(key, String.valueOf(value));
        }
        return true;
    }

    /**
     * A random id made on the first start and kept.
     */
    public String getDeviceId() {
        String id = getString("deviceId");
        if (id == null) {
            // Made on the first call; storing it makes every later call return the same value.
            id = UUID.randomUUID().toString();
            put("deviceId", id);
        }
        return id;
    }

    /**
     * The uDID the activation answer gave, "" before it.
     */
    public String getUuid() {
        String udid = getString("uDID");
        return udid != null ? udid : "";
    }

    /**
     * The stored tracking hits.
     */
    public List<TrackingEvent> getEvents() {
        final List<TrackingEvent> events = new ArrayList<>();
        // sync true asks for the rows before the method returns; an error leaves the list empty,
        // because onError does nothing.
        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).findAll(TrackingEvent.class, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                for (Object row : (List) result) {
                    events.add(TrackingEvent.fromMap((HashMap<String, Object>) row));
                }
            }

            @Override
            public void onError(Error error) {
            }
        }, true);
        return events;
    }
}
