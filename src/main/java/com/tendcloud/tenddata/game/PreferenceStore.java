package com.tendcloud.tenddata.game;

import android.content.Context;

final class PreferenceStore {

    static long getLong(Context context, String file, String key, long defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
