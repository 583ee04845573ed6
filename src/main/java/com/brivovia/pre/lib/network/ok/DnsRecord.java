/*
 * Plain public-field record pairing a hostname with one resolved ip and a ttl string.
 */
package com.brivovia.pre.lib.network.ok;

public class DnsRecord {
    /** 需要解析的域名 */
    public String hostname;
    /** 域名对应的ip */
    public String ip;
    /** 保留ttl字段 */
    public String ttl;

    /**
     * Identity is hostname plus ip; ttl is ignored by equals and hashCode, so records differing
     * only in ttl compare equal and hash alike.
     */
    @Override
    public boolean equals(Object  obj) {
        return ((obj instanceof DnsRecord) && (hostname.equals(((DnsRecord)obj).hostname)) && (ip.equals(((DnsRecord)obj).ip)));
    }

    @Override
    public int hashCode() {
        return (hostname + ip).hashCode();
    }

    @Override
    public String toString() {
        return "hostname=" + hostname +", ip=" + ip +", ttl=" + ttl;
    }
}
