package com.tendcloud.tenddata.game;

final class PushConstants {

    /**
     * The push server's key for this app; none is given here.
     */
    static String APP_KEY = "";
}
