/*
 * Pairs a target ServerConfig with a Priority. A new instance has no server config and IMMEDIATELY
 * priority, whose value is 0; HIGH is 1.
 */
package com.tendcloud.tenddata.game;

public class PushConfig {

    public ServerConfig serverConfig;
    public Priority priority;

    public static enum Priority {

        IMMEDIATELY(0), HIGH(1);

        private final int value;

        private Priority(int value) {
            this.value = value;
        }

        public int getValue() { return value; }
    }

    public PushConfig() {
        serverConfig = null;
        priority = Priority.IMMEDIATELY;
    }
}
