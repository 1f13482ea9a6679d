package com.tendcloud.tenddata.game;

import android.content.Context;

/**
 * Each config's app id is the application meta-data "<name>.appid", e.g. "game.appid".
 */
final class ManifestReader {

    static String readAppId(Context context, ServerConfig config) {
        return PushUtils.getMetaData(context, config.name + ".appid");
    }
}
