package com.tendcloud.tenddata.game;

import android.util.Log;

final class ErrorReporter {

    static void postSDKError(Throwable error) {
        Log.w("PushLog", "sdk error", error);
    }
}
