/*
 * Holds one request's connection figures in public fields, written and read directly with no
 * checks.
 */
package com.brivovia.pre.lib.network.ok;

/**
 * Connection figures of one request.
 */
public class NetworkStats {
    public String connectionType;
    public boolean isSSL;
    public int retryTimes;
    public String ip_port;
    public long firstDataTime;
    public long recDataTime;
    public long recvSize;
    public long dataSpeed;
}
