/*
 * Holds the measurements of one network request. It renders them either as backtick-separated
 * key=value text or as a string map with the same short keys, and both paths share the host, path
 * and timestamp formatters.
 */
package com.brivovia.pre.lib.network.ok;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 统计数据细节项
 */
public class StatisticsItem {

    public String host;
    public String reqPath;
    public int networkType;
    public boolean isSuccess;
    public long startTm;
    public long t0 = 0L;
    public long t1 = 0L;
    public long t2 = 0L;
    public long t3 = 0L;
    public Boolean isHitCache;
    public int retryCount = 0;
    public int retryCountInit = 0;
    public String businessCode;
    public long firstConsume = -1;
    public long reqSize;
    public long respSize;
    public int failCode;

    /**
     * Gives isHitCache a non-null start value, which the == true checks in both renderers unbox.
     */
    public StatisticsItem() {
        isSuccess = false;
        isHitCache = false;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone. A new formatter per call means
     * no SimpleDateFormat instance is shared between threads.
     */
    public String getCurrentTimeStamp(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(time);
    }

    public String getHostString(String host) {
        if (host.startsWith("http:")) {
            host = host.replace("http://", "").replace("/", "") + "`theme=h1";
        } else if (host.startsWith("https:")) {
            host = host.replace("https://", "").replace("/", "") + "`theme=hs";
        }
        return host;
    }

    public String getReqPathString(String reqPath) {
        // Every ? becomes a backtick and only the first slash is removed, so "/user/info?x=1"
        // becomes "user/info`x=1".
        return reqPath.replace("?", "`").replaceFirst("/", "");
    }

    public HashMap<String, String> toHasMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("api", getReqPathString(reqPath));
        map.put("t0", String.valueOf(t0));
        map.put("t1", String.valueOf(t1));
        map.put("t2", String.valueOf(t2));
        map.put("t3", String.valueOf(t3));
        map.put("nt", String.valueOf(networkType));
        map.put("st", isSuccess ? "1" : "0");
        map.put("fc", String.valueOf(failCode));
        map.put("host", getHostString(host));
        map.put("tm", getCurrentTimeStamp(startTm));
        map.put("hc", isHitCache == true ? "1" : "0");
        map.put("rc", String.valueOf(retryCount));
        // String.valueOf turns a null code into the text null, and toString does the same through
        // concatenation.
        map.put("bc", String.valueOf(businessCode));
        map.put("ft", String.valueOf(firstConsume));
        map.put("rs", String.valueOf(reqSize));
        map.put("ps", String.valueOf(respSize));
        map.put("sdk", "");
        return map;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("api=" + getReqPathString(reqPath))
                .append("`t0=" + t0)
                .append("`t1=" + t1)
                .append("`t2=" + t2)
                .append("`t3=" + t3)
                .append("`nt=" + networkType)
                .append("`st=" + (isSuccess ? "1" : "0"))
                .append("`fc=" + failCode)
                .append("`host=" + getHostString(host))
                .append("`tm=" + getCurrentTimeStamp(startTm))
                .append("`hc=" + (isHitCache == true ? "1" : "0"))
                .append("`rc=" + retryCount)
                .append("`bc=" + businessCode)
                .append("`ft=" + firstConsume)
                .append("`rs=" + reqSize)
                .append("`ps=" + respSize)
                .append("`sdk=" + "");
        return sb.toString();
    }
}
