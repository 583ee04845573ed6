/*
 * Service names for SdkServerUrl.getUrl; all share the preinstall prefix and use its host.
 */
package com.brivovia.pre.lib.network;

/**
 * 服务的常量
 */
public class SdkServiceConst {

    public static final String GET_CONFIG = "preinstall.config";

    public static final String GET_SECURITY_KEY = "preinstall.getSecurityKey";

    public static final String REPORT_BEHAVIOR = "preinstall.reportBehavior";

}
