/*
 * Collects per-instance request statistics and uploads them in batches. statisticsInit registers a
 * config and an empty synchronized list for an instance id, then starts that instance's periodic
 * timer. addData stamps each record with the current network code and appends it, flushing once
 * the list reaches the configured count. uploadStatisticsData turns each pending record into its
 * summary string, hands the batch to the config's uploader, then swaps in a fresh list. The
 * network state is shared static state, refreshed by netInit or getNetType and read by both the
 * stamping and the timer's upload gate.
 */
package com.brivovia.pre.lib.network.ok;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsHelper {
    /**
     * Keyed by instance id. statisticsInit must run for an id before addData, because addData
     * dereferences the lookups here and in configMap without null checks.
     */
    public static final Map<String, List<OKStatistics>> dataMap = new ConcurrentHashMap<String, List<OKStatistics>>();
    public static final Map<String, StatisticConfig> configMap = new ConcurrentHashMap<String, StatisticConfig>();
    public static NetworkState netType = NetworkState.UNAVAILABLE;

    public static boolean addData(OKStatistics data) {
        if (data.enableStat) {
            String instanceId = data.instanceId;
            StatisticConfig config = configMap.get(instanceId);
            data.netType = convertNetTypeToInt();
            dataMap.get(instanceId).add(data);
            // This is the size-triggered flush: with uploadCount 20, the twentieth record added
            // sends the batch at once instead of waiting for the timer.
            if (dataMap.get(instanceId).size() >= config.uploadCount) {
                uploadStatisticsData(instanceId);
            }
            return true;
        }
        return false;
    }

    /**
     * Maps the cached state to an upload code: 1 for WiFi, 2 for both 2G variants, 3 and 4 for
     * their generations, -1 when unavailable, and 9 for any other state.
     */
    public static int convertNetTypeToInt() {
        switch (netType) {
            case WIFI:
                return 1;
            case NET_2G:
            case NET_2G_WAP:
                return 2;
            case NET_3G:
                return 3;
            case NET_4G:
                return 4;
            case UNAVAILABLE:
                return -1;
            default:
                return 9;
        }
    }

    public static void getNetType(Context context) {
        netType = NetworkStateManager.getNetworkState(context);
    }

    public static boolean isCurNetTypeUpload(String instanceId) {
        StatisticConfig config = configMap.get(instanceId);
        if (config == null) {
            return false;
        }
        // A gatherNetworkType of 0 allows every state, including unavailable. Otherwise it acts as
        // a threshold: 3 lets WiFi (limit 4) and 4G (limit 3) upload, but not 3G or 2G.
        if (config.gatherNetworkType == 0) {
            return true;
        }
        switch (netType) {
            case WIFI:
                if (config.gatherNetworkType <= 4) {
                    return true;
                } else return false;
            case NET_3G:
                if (config.gatherNetworkType <= 2) {
                    return true;
                } else return false;
            case NET_4G:
                if (config.gatherNetworkType <= 3) {
                    return true;
                } else return false;
            case NET_2G:
            case NET_2G_WAP:
                if (config.gatherNetworkType <= 1) {
                    return true;
                } else return false;
            default:
                return false;
        }
    }

    public static void netInit(Context context) {
        getNetType(context);
    }

    public static void statisticsInit(String instanceId, StatisticConfig config) {
        configMap.put(instanceId, config);
        dataMap.put(instanceId, Collections.synchronizedList(new ArrayList<OKStatistics>()));
        new StatisticsTimer(instanceId, config);
    }

    public static void uploadStatisticsData(String instanceId) {
        synchronized (dataMap) {
            try {
                if (dataMap.get(instanceId).size() == 0) {
                    return;
                }
                StatisticConfig config = configMap.get(instanceId);
                if (config != null && config.statisticsHelper != null) {
                    int dataCount = dataMap.get(instanceId).size();
                    List<String> sums = new ArrayList<String>();
                    for (int i = 0; i < dataCount; i++) {
                        sums.add(dataMap.get(instanceId).get(i).getStatSum());
                    }
                    config.statisticsHelper.uploadStatistics(instanceId, sums);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after the empty early return or a failed upload, so pending records
                // are dropped whenever this method is entered.
                dataMap.put(instanceId, Collections.synchronizedList(new ArrayList<OKStatistics>()));
            }
        }
    }
}
