package com.gametalkingdata.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for another vendor's push service (which keeps the connection to a push server): it
 * records the "service-cmd" of each start, null for a start without one.
 */
public class PushService extends Service {
	public static final List<String> commands = new CopyOnWriteArrayList<>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		commands.add(intent == null ? null : intent.getStringExtra("service-cmd"));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
