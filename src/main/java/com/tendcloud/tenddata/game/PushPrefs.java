package com.tendcloud.tenddata.game;

/**
 * The id of the last push message handled, kept for this process.
 */
final class PushPrefs {

    private static String pushLastMsgId = "";

    static void setPushLastMsgId(String msgId) {
        pushLastMsgId = msgId;
    }

    static String getPushLastMsgId() {
        return pushLastMsgId;
    }
}
