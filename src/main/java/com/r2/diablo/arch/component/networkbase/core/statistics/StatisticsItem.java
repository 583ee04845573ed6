/*
 * Records one network request's measurements and turns them into a flat string map for upload, or
 * into a backtick-separated line through toString. toHasMap is what StatisticsHelper sends. It
 * normalises the host and path and formats startTm in the default time zone. It adds the
 * cache-control, error, step and trace-id fields only when they are non-empty.
 */
package com.r2.diablo.arch.component.networkbase.core.statistics;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class StatisticsItem {

    public String host;
    public String reqPath;
    public long reqSize;
    public long respSize;
    public int channelType = 0 ;
    public int clientCode;
    public int businessCode;
    public int magaCode;
    public long t0 = 0;
    public long t1 = 0;
    public long t2 = 0;
    public long t3 = 0;
    public long startTm;
    /**
     * -1 is sent as ft when no first-consume time was recorded.
     */
    public long firstConsume = -1;
    public boolean isSuccess = false;
    public String traceId;
    public String ip = "";
    public int networkType;
    /**
     * A Boolean object; toHasMap and toString unbox it, so it must not be null.
     */
    public Boolean isHitCache = false;
    public String cacheControl = "";
    public int retryCount;
    public int retryCountInit;
    public String msg;
    public String errorCode;
    public String errorMsg;
    public String eagleeyeTraceId;
    public String step;

    /**
     * Builds a new SimpleDateFormat on each call, since that class is not safe to share across
     * threads; it formats epoch milliseconds in the default time zone.
     */
    public String getCurrentTimeStamp(long startTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createTime = simpleDateFormat.format(startTime);
        return createTime;
    }

    public String getHostString(String url){
        if(url.startsWith("http:")) {
            url = url.replace("http://", "");
            url = url.replace("/", "");
            url += "`theme=h1";
        }else if(url.startsWith("https:")){
            url = url.replace("https://", "");
            url = url.replace("/", "");
            url += "`theme=hs";
        }
        return url;
    }

    /**
     * Removes only the first slash, wherever it is, so "/v1/list" becomes "v1/list"; reqPath must
     * be set before toHasMap or toString, because a null path throws.
     */
    public String getReqPathString(String path){
        path = path.replaceFirst("/","");
        return path;
    }

    public HashMap<String, String > toHasMap() {
        HashMap<String , String> params = new HashMap<>();
        params.put("api", getReqPathString(reqPath));
        params.put("channelType", String.valueOf(channelType));
        params.put("t0", String.valueOf(t0));
        params.put("t1", String.valueOf(t1));
        params.put("t2", String.valueOf(t2));
        params.put("t3", String.valueOf(t3));
        params.put("nt", String.valueOf(networkType));
        params.put("success", isSuccess?"1":"0");
        params.put("client_code", String.valueOf(clientCode));
        // A null or empty host is left out of the map, whereas toString writes null.
        if(!TextUtils.isEmpty(host)) params.put("host", getHostString(host));
        params.put("tm", getCurrentTimeStamp(startTm));
        params.put("cache", (isHitCache==false?"0":"1"));
        if(!TextUtils.isEmpty(cacheControl)) params.put("cache_control", cacheControl);
        params.put("rc",String.valueOf(retryCount));
        params.put("server_code", String.valueOf(businessCode));
        params.put("maga_code", String.valueOf(magaCode));
        params.put("ft", String.valueOf(firstConsume));
        params.put("rs", String.valueOf(reqSize));
        params.put("ps", String.valueOf(respSize));
        params.put("sdk","1.1.6.10");
        // msg and trace_id are put even when null, so the map can hold null values.
        params.put("msg", msg);
        params.put("trace_id", traceId);
        // error_msg is only sent alongside a non-empty error code.
        if(!TextUtils.isEmpty(errorCode)){
            params.put("error_code",errorCode);
            params.put("error_msg",errorMsg);
        }
        if(!TextUtils.isEmpty(step)) params.put("step",step);
        if(!TextUtils.isEmpty(eagleeyeTraceId)) params.put("eagleeye-traceId", eagleeyeTraceId);
        return params;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("api=" + getReqPathString(reqPath));
        sb.append("`channelType=" + channelType);
        sb.append("`t0=" + t0);
        sb.append("`t1=" + t1);
        sb.append("`t2=" + t2);
        sb.append("`t3=" + t3);
        sb.append("`nt=" + networkType);
        sb.append("`success="+(isSuccess?"1":"0"));
        sb.append("`client_code=" + clientCode);
        sb.append("`host=" + (host == null ? null : getHostString(host)));
        sb.append("`tm=" + getCurrentTimeStamp(startTm));
        // ip appears only in this line form, not in the upload map.
        sb.append("`ip=" + ip);
        sb.append("`cache="+(isHitCache==false?"0":"1"));
        sb.append("`cache_control=" + cacheControl);
        sb.append("`rc=" + retryCount);
        sb.append("`server_code=" + businessCode);
        sb.append("`maga_code=" + magaCode);
        sb.append("`ft=" + firstConsume);
        sb.append("`rs=" + reqSize);
        sb.append("`ps=" + respSize);
        sb.append("`sdk=masox-v1.1.6.10");
        sb.append("`msg=" + msg);
        sb.append("`trace_id=" + traceId);
        if(!TextUtils.isEmpty(errorCode)){
            sb.append("`error_code=" + errorCode);
            sb.append("`error_msg=" + errorMsg);
        }
        if(!TextUtils.isEmpty(step)) sb.append("`step=" + step);
        if(!TextUtils.isEmpty(eagleeyeTraceId)) sb.append("`eagleeye-traceId="+ eagleeyeTraceId);
        return sb.toString();
    }
}
