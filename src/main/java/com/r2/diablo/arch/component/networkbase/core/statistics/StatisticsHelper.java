/*
 * Collects per-request StatisticsItem records in a static queue and hands them in batches to the
 * INetworkStatisticsHelper from the config. statisticsInit sets the helper, the switch, the filter
 * and the limits, while getNetType refreshes the cached network type. Both recompute isEnable, so
 * the one run last decides it; with a filter set, isEnable stays false until netType holds a
 * detected network. A batch is sent when the queue reaches uploadCount, or on each StatisticsTimer
 * tick while isEnable is true.
 */
package com.r2.diablo.arch.component.networkbase.core.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.r2.diablo.arch.component.networkbase.core.NetworkState;
import com.r2.diablo.arch.component.networkbase.core.NetworkStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsHelper {

    /**
     * Guarded by synchronizing on the list itself.
     */
    private static List<StatisticsItem> items = new ArrayList<>();
    public static boolean isFirst = true;
    private static int gatherNetworkType;
    private static String sOutIp = "0.0.0.0";
    public static boolean enableStatistic = false;
    public static int uploadCount = 30;
    public static int uploadSecond = 300;
    public static NetworkState netType = NetworkState.UNAVAILABLE;
    private static INetworkStatisticsHelper networkStatisticsHelper;
    public static boolean isEnable = false;

    public static void statisticsInit(NetworkStatisticConfig cache){
        networkStatisticsHelper = cache.statisticsHelper;
        enableStatistic = cache.enableStatistic;
        gatherNetworkType = cache.gatherNetworkType;
        // Uses netType as detected so far; it is UNAVAILABLE until getNetType runs, and that fails
        // every filter except 0.
        isEnable = enableStatistic && isCurNetTypeUpload();
        uploadCount = cache.uploadCount;
        uploadSecond = cache.uploadSecond;
    }

    public static String getExportIP(){
        String ip = sOutIp;
        if(TextUtils.isEmpty(ip)){
            ip = "0.0.0.0";
        }
        return ip;
    }

    public static void getNetType(Context cxt){
        netType = NetworkStateManager.getNetworkState(cxt);
        isEnable = enableStatistic && isCurNetTypeUpload();
    }

    public static void netInit(Context cxt){
        getNetType(cxt);


    }

    public static void getOutIP(){}

    public static void startStaticsTimer(){
        new StatisticsTimer();
    }

    public static boolean addStatisticsItem(StatisticsItem item){
        synchronized (items) {
            items.add(item);
        }
        // Enqueuing ignores isEnable; reaching uploadCount items (30 by default) triggers an
        // immediate upload on the calling thread.
        if(items.size() >= uploadCount){
            uploadStatistics();
        }
        return true;
    }

    public static void uploadStatistics(){
        synchronized (items){
            try {
                // The clear in finally also runs on these early returns and after an exception, so
                // queued items are dropped when there is no helper or when conversion or upload
                // fails.
                if(items.size() == 0)  return;

                if (networkStatisticsHelper == null) return;

                int size = items.size();
                List<Map<String, String>> params = new ArrayList<>();
                for(int i =0; i < size ;i++){
                    StatisticsItem statisticsItem = items.get(i);
                    params.add(statisticsItem.toHasMap());
                }
                networkStatisticsHelper.uploadStatistics(params);
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                items.clear();
            }
        }
    }

    public static boolean isCurNetTypeUpload(){
        // Filter 0 accepts any state, UNAVAILABLE included; otherwise a state passes when the
        // filter is at most its level (2G 1, 3G 2, 4G 3, WiFi 4). For example, filter 2 accepts
        // NET_3G, NET_4G and WIFI but rejects NET_2G, since 2 <= 1 is false.
        if(gatherNetworkType == 0) return true;
        switch (netType){
            case WIFI:
                if(gatherNetworkType <= 4){
                    return true;
                }
                break;
            case NET_4G:
                if(gatherNetworkType <= 3){
                    return true;
                }
                break;
            case NET_2G_WAP:
            case NET_2G:
                if(gatherNetworkType <= 1 ){
                    return true;
                }
                break;
            case NET_3G:
                if(gatherNetworkType <= 2){
                    return true;
                }
                break;
        }
        return false;
    }
    /**
     * Maps netType to 1 for WiFi, 2 for either 2G state, 3 for 3G, 4 for 4G, -1 for unavailable
     * and 9 otherwise.
     */
    public static int convertNetTypeToInt(){
        int inType;
        switch (netType) {
            case WIFI:
                inType = 1;
                break;
            case NET_2G:
            case NET_2G_WAP:
                inType = 2;
                break;
            case NET_3G:
                inType = 3;
                break;
            case NET_4G:
                inType = 4;
                break;
            case UNAVAILABLE:
                inType = -1;
                break;
            default:
                inType = 9;
        }
        return inType;
    }
    /**
     * Changes only the filter; isEnable keeps its value until statisticsInit or getNetType
     * recomputes it.
     */
    public static void onNetworkTypeChanged(int type){
        gatherNetworkType = type;
    }
}
