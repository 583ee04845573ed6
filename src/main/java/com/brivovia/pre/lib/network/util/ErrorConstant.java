/*
 * Holds the string error codes the network layer reports, the Chinese user messages paired with
 * each, and internal EC mapping codes; static predicates classify a code by comparing it with
 * these constants, and MappingMsg groups coarse messages for flow-limit, network and service
 * failures.
 */
package com.brivovia.pre.lib.network.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorConstant {

    /**
     * The ERRCODE_ values are what the predicates below test; each has an ERRMSG_ text and a
     * MAPPING_CODE_ value with the same suffix.
     */
    public static final String ERRCODE_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";

    public static final String ERRCODE_NO_NETWORK = "ANDROID_SYS_NO_NETWORK";

    public static final String ERRCODE_SUCCESS = "SUCCESS";

    public static final String ERRCODE_NETWORKSDK_INIT_ERROR = "ANDROID_SYS_SDK_INIT_ERROR";

    public static final String ERRCODE_NETWORK_APICALL_ASYNC_TIMEOUT = "ANDROID_SYS_APICALL_ASYNC_TIMEOUT";

    public static final String ERRCODE_JSONDATA_BLANK = "ANDROID_SYS_JSONDATA_BLANK";

    public static final String ERRCODE_MISS_CALL_FACTORY = "ANDROID_SYS_MISS_CALL_FACTORY";

    public static final String ERRCODE_IP_FLOW_LIMIT_LOCKED = "ANDROID_SYS_API_FLOW_LIMIT_LOCKED";

    public static final String ERRCODE_API_FLOW_LIMIT_LOCKED = "ANDROID_SYS_API_FLOW_LIMIT_LOCKED";

    public static final String ERRMSG_NETWORK_ERROR = "网络错误";

    public static final String ERRMSG_NO_NETWORK = "无网络";

    public static final String ERRMSG_NETWORKSDK_INIT_ERROR = "SDK初始化失败";

    public static final String ERRMSG_NETWORK_APICALL_ASYNC_TIMEOUT = "异步调用超时";

    public static final String ERRMSG_JSONDATA_BLANK = "返回JSONDATA为空";

    public static final String ERRMSG_MISS_CALL_FACTORY = "实例没有设置Request";

    /**
     * The 508 and 509 in these two messages match the response codes
     * NetworkUtils.checkResponseMock forces for mocked APIs.
     */
    public static final String ERRMSG_IP_FLOW_LIMIT_LOCKED = "哎哟喂,被挤爆啦,请稍后重试(508)";

    public static final String ERRMSG_API_FLOW_LIMIT_LOCKED = "哎哟喂,被挤爆啦,请稍后重试(509)";

    /**
     * Private mapping codes keyed by the same suffixes, e.g. NO_NETWORK maps to EC10000 and
     * NETWORK_ERROR to EC10001.
     */
    private static final String MAPPING_CODE_NETWORK_ERROR = "EC10001";

    private static final String MAPPING_CODE_NO_NETWORK = "EC10000";

    private static final String MAPPING_CODE_NETWORKSDK_INIT_ERROR = "EC40000";

    private static final String MAPPING_CODE_NETWORK_APICALL_ASYNC_TIMEOUT = "EC40004";

    private static final String MAPPING_CODE_JSONDATA_BLANK = "EC50000";

    private static final String MAPPING_CODE_MISS_CALL_FACTORY = "EC40006";

    private static final String MAPPING_CODE_IP_FLOW_LIMIT_LOCKED = "EC30000";

    private static final String MAPPING_CODE_API_FLOW_LIMIT_LOCKED = "EC20000";

    /**
     * Each predicate calls equals on the constant, so a null errorCode returns false instead of
     * throwing; this one counts no network as a network error too.
     */
    public static boolean isNetworkError(final String errorCode) {
        return ERRCODE_NETWORK_ERROR.equals(errorCode) || ERRCODE_NO_NETWORK.equals(errorCode);
    }

    public static boolean isNoNetwork(final String errorCode) {
        return ERRCODE_NO_NETWORK.equals(errorCode);
    }

    public static boolean isNetworkTimeout(final String errorCode) {
        return ERRCODE_NETWORK_APICALL_ASYNC_TIMEOUT.equals(errorCode);
    }

    /**
     * Flow-limit codes count as degradation, so isNetworkError returns false for them.
     */
    public static boolean isNetworkDegradation(final String errorCode) {
        return ERRCODE_API_FLOW_LIMIT_LOCKED.equals(errorCode) || ERRCODE_IP_FLOW_LIMIT_LOCKED.equals(errorCode);
    }

    public static boolean isSuccess(final String errorCode) {
        return ERRCODE_SUCCESS.equals(errorCode);
    }

    public interface MappingMsg {
        /**
         * Source retention means Definition is dropped at compile time and cannot be seen by
         * reflection.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Definition {}
        String FLOW_LIMIT_MAPPING_MSG = "竟然被挤爆了";
        String NETWORK_MAPPING_MSG = "网络竟然崩溃了";
        String SERVICE_MAPPING_MSG = "服务竟然出错了";
    }
}
