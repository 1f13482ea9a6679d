package com.tendcloud.tenddata.game;

import android.os.Build;

final class OsVersionUtils {

    static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
