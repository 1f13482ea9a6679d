package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.HandlerThread;

final class BackgroundTasks {

    static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("BackgroundTasks");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
