package com.tendcloud.tenddata.game;

import java.util.List;

/**
 * The networks of one scan, as WifiBssEntry.
 */
final class WifiSnapshot {

    List bsslist;

    void setBsslist(List bsslist) {
        this.bsslist = bsslist;
    }
}
