package com.tendcloud.tenddata.game;

import android.util.Log;

final class Logger {

    private static final String LOG_TAG = "PushLog";

    static void error(String message, Throwable error) {
        Log.e(LOG_TAG, message, error);
    }

    static void iForDeveloper(String message) {
        Log.i(LOG_TAG, message);
    }

    static void eForDeveloper(String message) {
        Log.e(LOG_TAG, message);
    }
}
