package com.dorrarex.SDK;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigRefreshTask extends TimerTask {
    /**
     * Weak, so this task does not keep the Dorrarex instance reachable.
     */
    private WeakReference<Dorrarex> dorrarexRef;
    private long intervalMs; //milliseconds
    private Timer timer;

    public ConfigRefreshTask(Dorrarex dorrarex, long intervalMs, Timer timer) {
        if (dorrarex != null) {
            dorrarexRef = new WeakReference<Dorrarex>(dorrarex);
        }
        this.intervalMs = intervalMs;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(dorrarexRef.get().getContext())) {
            dorrarexRef.get().checkFirstLaunch();
        }

        // Reschedule only when the configured interval (in seconds) has changed
        if (intervalMs != AppConfig.getInstance().getRefreshInterval() * 1000) {
            // The replacement takes the new value as delay, period and its own interval, e.g. 300
            // s becomes 300000 ms. It therefore reschedules again only when the setting changes.
            // It runs on this task's timer, so no timer thread is left behind.
            cancel();
            timer.schedule(new ConfigRefreshTask(dorrarexRef.get(),
                            AppConfig.getInstance().getRefreshInterval() * 1000, timer),
                    AppConfig.getInstance().getRefreshInterval() * 1000,
                    AppConfig.getInstance().getRefreshInterval() * 1000);
        }
    }
}
