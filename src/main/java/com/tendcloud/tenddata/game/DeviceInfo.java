package com.tendcloud.tenddata.game;

import android.content.Context;
import android.provider.Settings;

final class DeviceInfo {

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
