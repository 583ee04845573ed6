/*
 * Mutable settings for DNS resolution, handed to IDnsQuery.updateDnsPolicy: whether custom
 * resolution is on, which resolver goes first, whether network watching and degradation are on,
 * and a degradation response code that defaults to 508.
 */
package com.brivovia.pre.lib.network.ok;

/**
 * 控制Dns策略的类
 */
public class DnsPolicy {
    /**  优先使用系统的dns解析服务 */
    public static final int SYSTEM_PRIORITY = 0;
    /**  优先使用external的dns解析服务 */
    public static final int EXTERNAL_PRIORITY = 1;

    /** 是否使用自定义的dns解析服务*/
    private boolean enableDns;
    /** 使用dns解析的优先级 */
    private int priority;
    /** 控制是否打开监听网络状态的开关 */
    private boolean watchNetwork;
    /** 是否使用降级预案*/
    private boolean enableDegradation;
    /**
     * 下行响应码  默认是508
     */
    private int degradationCode = 508;


    /**
     * Only enableDns and priority come from the caller; watchNetwork and enableDegradation start
     * true, and degradationCode keeps its 508 initializer until setDegradationCode is called.
     */
    public DnsPolicy (boolean enableDns, int priority) {
        this.enableDns = enableDns;
        this.priority = priority;
        this.watchNetwork = true; // 默认开启
        this.enableDegradation = true; // 默认开启
    }

    public int getDegradationCode() {
        return degradationCode;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnableDegradation() {
        return enableDegradation;
    }

    public boolean isEnableDns() {
        return enableDns;
    }

    public boolean isWatchNetwork() {
        return watchNetwork;
    }

    public void setDegradationCode(int degradationCode) {
        this.degradationCode = degradationCode;
    }

    public void setEnableDegradation(boolean enableDegradation) {
        this.enableDegradation = enableDegradation;
    }

    public void setEnableDns(boolean enableDns) {
        this.enableDns = enableDns;
    }

    /**
     * No range check is made, so values other than SYSTEM_PRIORITY (0) and EXTERNAL_PRIORITY (1)
     * are stored as given.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setWatchNetwork(boolean watchNetwork) {
        this.watchNetwork = watchNetwork;
    }
}
