package com.tendcloud.tenddata.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the "service-cmd" extra on to the push service ("service-ping" when there is none) and
 * sets the alarm that pings it next.
 */
public class PushIntentService extends Service {

    static final long PING_INTERVAL_MS = 300000L;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra("service-cmd");
        PushUtils.startPushCommand(this, StringUtils.isEmpty(command) ? "service-ping" : command);
        PushUtils.scheduleServicePing(this, PING_INTERVAL_MS);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
