/*
 * Single-method sink for batches of request statistics, each entry one flat string map.
 */
package com.r2.diablo.arch.component.networkbase.core.statistics;

import java.util.List;
import java.util.Map;

/** Uploads a batch of network request statistics (one map per request). */
public interface INetworkStatisticsHelper {
    void uploadStatistics(List<Map<String, String>> statistics);
}
