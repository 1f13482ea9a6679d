package com.tendcloud.tenddata.game;

final class WifiBssEntry {

    final String bssid;

    /**
     * Only the BSSID is kept; nothing reads the other values.
     */
    WifiBssEntry(String ssid, String bssid, byte level, byte unused1, byte unused2) {
        this.bssid = bssid;
    }
}
