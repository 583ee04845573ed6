/*
 * Resolves a host name to addresses for the client. SYSTEM forwards each lookup to okhttp's system
 * resolver.
 */
package com.brivovia.pre.lib.okhttp3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for the client. SYSTEM is the platform's resolver.
 */
public interface Dns {
    Dns SYSTEM = hostname -> okhttp3.Dns.SYSTEM.lookup(hostname);

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
