package com.tendcloud.tenddata.game;

final class StringUtils {

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
