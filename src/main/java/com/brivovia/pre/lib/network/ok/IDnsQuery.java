package com.brivovia.pre.lib.network.ok;

import java.util.List;

/**
 * dns解析服务的接口
 */
public interface IDnsQuery {
    /**
     * 同步获取解析域名对应的列表
     */
    List<String> getResolveHostsSync (String hostname);

    /**
     * 设置需要解析域名的列表
     * @param hostName
     *          域名列表
     */
    void setPreResolveHosts (String hostName);
    /**
     * Overload of the single-name form that takes a whole list of hostnames.
     */
    void setPreResolveHosts (List<String> hostName);

    /**
     * 从cache中获取域名列表
     * @param hostname
     *          域名信息
     */
    List<String> getResolveHostsFromCache (String hostname);

    /**
     * 同步获取解析域名对应的列表
     * @param hostnames
     *      域名列表
     */
    List<DnsRecord> getResolveHostsSync (List<String> hostnames);

    /**
     * 更新dns解析策略
     */
    void updateDnsPolicy (DnsPolicy policy);

    /**
     * 应用层回调给dns服务，限制使用当前ip,只针对域名降级url使用
     */
    void degradationHostUnuseIp (String hostname, String ip);
}
