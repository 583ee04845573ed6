/*
 * HTTP status codes: 200 for success, 508 and 509 for IP and API degradation.
 */
package com.brivovia.pre.lib.network.domain;

/**
 * 定义http 响应码的一些配置
 */
public class HttpHeaderConstant {
    public static final int SC_OK = 200;
    public static final int SC_IP_DEGRADATION = 508;
    public static final int SC_API_DEGRADATION = 509;
}
