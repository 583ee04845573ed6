/*
 * Builds attribute maps for API and DNS events and forwards them to SDKNetworkManager.log under
 * CATEGORY_BASE with an action name, doing nothing when the manager's isEnableWA is false. DNS
 * attributes use the one-letter keys defined here, so anything reading the logged maps must use
 * the same constants.
 */
package com.brivovia.pre.lib.network.ok;

import java.util.HashMap;
import java.util.Map;

public class OKWaLog {

    /**
     * wa埋点第一维度
     */
    public static final String CATEGORY_BASE = "ct_game_sdk";

    /**
     * wa api的封装事件
     */
    public static final String ACTION_SDK_API = "act_api";

    public static final String ACTION_SDK_DNS = "act_dns";

    public static final String ACTION_SDK_DNS_DEGRADATION = "act_dns_degradation";

    public static final String SDK_DNS_HOST = "h";

    public static final String SDK_DNS_IP = "i";

    public static final String SDK_DNS_SYSTEM_DNS_COUNT = "s";

    public static final String SDK_DNS_NGDNS_COUNT = "n";

    public static final String SDK_DNS_RETRY_TIMES = "r";

    public static final String SDK_DNS_PRORITY = "p";

    /**
     * Forwards the caller's attrs map unchanged under ACTION_SDK_API.
     */
    public static void statApiEv(SDKNetworkManager networkManager, HashMap<String, String> attrs, Map<String, Double> measures) {
        if (networkManager.isEnableWA) {
            networkManager.log(OKWaLog.CATEGORY_BASE, OKWaLog.ACTION_SDK_API, attrs);
        }
    }

    /**
     * Records host, ip and the two counts under ACTION_SDK_DNS_DEGRADATION; no retry or priority
     * entries are added.
     */
    public static void statDnsDegradationEv(SDKNetworkManager networkManager, String hostname,
                              String ip, int sdkCount, int ngdnsCount, String nodeIdc) {
        if (networkManager.isEnableWA) {
            HashMap<String, String> attrs = new HashMap<>();

            attrs.put(SDK_DNS_HOST, hostname);
            attrs.put(SDK_DNS_IP, ip);
            attrs.put(SDK_DNS_SYSTEM_DNS_COUNT, String.valueOf(sdkCount));
            attrs.put(SDK_DNS_NGDNS_COUNT, String.valueOf(ngdnsCount));
            networkManager.log(OKWaLog.CATEGORY_BASE, OKWaLog.ACTION_SDK_DNS_DEGRADATION, attrs);
        }
    }

    /**
     * Six entries under ACTION_SDK_DNS: count goes to the SDK_DNS_RETRY_TIMES key, quota to
     * SDK_DNS_PRORITY, sys and ngdns to the two count keys, plus host and ips.
     */
    public static void statDnsEv(SDKNetworkManager networkManager, int count, String hostName,
                              String ips, int sys, int ngdns, int quota) {
        if (networkManager.isEnableWA) {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put(SDK_DNS_RETRY_TIMES, String.valueOf(count));
            attrs.put(SDK_DNS_HOST, hostName);
            attrs.put(SDK_DNS_IP, ips);
            attrs.put(SDK_DNS_SYSTEM_DNS_COUNT, String.valueOf(sys));
            attrs.put(SDK_DNS_NGDNS_COUNT, String.valueOf(ngdns));
            attrs.put(SDK_DNS_PRORITY, String.valueOf(quota));
            networkManager.log(OKWaLog.CATEGORY_BASE, OKWaLog.ACTION_SDK_DNS, attrs);

        }
    }

}
