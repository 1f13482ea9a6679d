package com.dorrarex.SDK;

/**
 * Tells the listeners again whether an ad is ready (on resume, reconnect and config updates).
 */
class StatusManager {
    private final Dorrarex dorrarex;

    StatusManager(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
    }

    void start() {
        dorrarex.sendPreloadCheck();
    }
}
