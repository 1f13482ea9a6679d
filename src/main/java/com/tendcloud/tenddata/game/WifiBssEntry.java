package com.tendcloud.tenddata.game;

final class WifiBssEntry {

    final String ssid;
    final String bssid;
    final byte level;

    /**
     * The two trailing bytes are kept by no reader.
     */
    WifiBssEntry(String ssid, String bssid, byte level, byte unused1, byte unused2) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
    }
}
