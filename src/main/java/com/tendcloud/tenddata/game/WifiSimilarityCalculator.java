package com.tendcloud.tenddata.game;

import java.util.HashSet;
import java.util.Set;

/**
 * Share of the two scans' networks (by BSSID) seen in both: 1 for the same networks, 0 for none
 * in common. Two empty scans count as the same.
 */
final class WifiSimilarityCalculator {

    double calculate(WifiSnapshot first, WifiSnapshot second) {
        Set<String> firstIds = bssids(first);
        Set<String> secondIds = bssids(second);
        Set<String> all = new HashSet<String>(secondIds);
        all.addAll(firstIds);
        firstIds.retainAll(secondIds);
        return all.isEmpty() ? 1.0 : (double) firstIds.size() / all.size();
    }

    private static Set<String> bssids(WifiSnapshot snapshot) {
        Set<String> ids = new HashSet<String>();
        for (Object entry : snapshot.bsslist) {
            ids.add(((WifiBssEntry) entry).bssid);
        }
        return ids;
    }
}
