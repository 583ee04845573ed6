/*
 * Builds request URLs for dotted service names such as preinstall.config from a static Bundle of
 * hosts. getUrl first looks for an entry for the exact service name, then for the text before the
 * first dot. It then adds the service path and query arguments: ver, df and os for prefixes in
 * SDK_SERVER_SERVICE, df alone for the rest. Example: preinstall.config resolves to DEFAULT_SDK +
 * preinstall.config?ver=0&df=adat&os=android.
 */
package com.brivovia.pre.lib.network;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * @description SdkServer 请求 host Url , 数据存储返回 Bundle 容器也可以存下通用接口请求
 */
public class SdkServerUrl {

    private static final String DOT = ".";

    public static final String ROUTE_TYPE_PREFIX = "prefix";
    public static final String ROUTE_TYPE_SERVICE = "service";

    /**
     * Keys are route type plus name, for example prefixpreinstall. put is synchronized, but reads
     * and clear are not.
     */
    private static Bundle sSdkServerUrlMap = new Bundle();

    /** 默认的外网请求路径 */
    private static final String DEFAULT_SDK = "https://sdk-account.host.example/ng/client/";

    /** 默认的线下请求路径 */
    private static final String DEFAULT_SDK_DEBUG = "https://pre-sdk-account.host.example/ng/client/";

    private static ArrayList<String> SDK_SERVER_SERVICE;

    static  {
        initDefaultHost();
        initSDKServerService();
    }

    private static void initSDKServerService() {
        SDK_SERVER_SERVICE = new ArrayList<>();
        SDK_SERVER_SERVICE.add("preinstall");
    }

    private static void initDefaultHost(){
        putUrltoMap("preinstall", DEFAULT_SDK);
    }
    /**
     * 拼接上 系统信息
     * @param host
     * @param service
     * @return
     */
    private static String appendArgs(String host, String service) {
        // host must not be null. If neither the service nor its prefix is registered, for example
        // after clearSdkServerUrlMap, the StringBuilder constructor throws NullPointerException.
        StringBuilder sb = new StringBuilder(host);
        if (!host.endsWith("/")) {
            sb.append("/");
        }
        sb.append(service);
        if (isSdkServerService(service)) {
            sb.append("?ver=");
            sb.append("0");
            sb.append("&df=");
            sb.append("adat");
            sb.append("&os=");
            sb.append("android");
        } else {
            sb.append("?df=");
            sb.append("adat");
        }
        return sb.toString();
    }

    private static boolean isSdkServerService(String service) {
        // Takes the text before the first dot, or the whole name when it has no dot.
        String prefix = service.contains(DOT) ? service.substring(0, service.indexOf(DOT)) : service;
        if (SDK_SERVER_SERVICE.contains(prefix)) {
            return true;
        }
        return false;
    }

    /**
     * 把对应的url放入到map中
     * 
     * @param modulePrefix
     * @param serviceUrl
     */
    public synchronized static void putUrltoMap(String modulePrefix, String serviceUrl) {
        putUrltoMap(modulePrefix, serviceUrl, ROUTE_TYPE_PREFIX);
    }
    
    public synchronized static void putUrltoMap(String modulePrefix, String serviceUrl, String routeType) {
        // A later put with the same route type and name replaces the earlier URL.
        sSdkServerUrlMap.putString(routeType + modulePrefix, serviceUrl);
    }
      
    public static void clearSdkServerUrlMap() {
        sSdkServerUrlMap.clear();
    }

    /**
     * Service entries take priority over prefix entries, so one service can be sent to its own
     * host without changing the others that share its prefix.
     */
    public static String getUrl(String service) {
        // 先去service的配置找, 如果找到, 这使用改配置,如果没有找到, 再去前缀的配置里面找
        String url = sSdkServerUrlMap.getString(ROUTE_TYPE_SERVICE + service);
        String prefix = service.contains(DOT) ? service.substring(0, service.indexOf(DOT)) : service;
        if (url == null) {
            url = sSdkServerUrlMap.getString(ROUTE_TYPE_PREFIX + prefix);
        }
        return appendArgs(url, service);
    }

}
