/*
 * Bare holder for an event posted to the EventBus; each field starts null until the caller sets
 * it.
 */
package com.tendcloud.tenddata.game;

import java.util.Map;

public class PushEvent {

    public ServerConfig serverConfig;
    public String module;
    public String action;
    public Map params;

    public PushEvent() {
        serverConfig = null;
        module = null;
        action = null;
        params = null;
    }
}
