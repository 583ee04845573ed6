/*
 * Resolves a hostname through system DNS and the cached results of an IDnsQuery, with priority
 * choosing which goes first, and records how many addresses each source returned for the most
 * recent call.
 */
package com.brivovia.pre.lib.network.ok;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按优先级使用系统DNS或ndns缓存解析域名
 */
public class SdkDnsLookup {
	public int ngDnsCount;
	public int systemDnsCount;
	private ThreadLocal<IDnsQuery> ngLookup;

	public SdkDnsLookup(ThreadLocal<IDnsQuery> ngLookup) {
		this.ngLookup = ngLookup;
	}

	/**
	 * @param hostname
	 * @param priority
	 *            优先级：0代表system，其余代表ndns
	 * @return
	 * @throws UnknownHostException
	 */
	public List<InetAddress> lookup(String hostname, int priority) throws UnknownHostException {
		if (hostname == null) {
			throw new UnknownHostException("hostname == null");
		}
		List<InetAddress> addresses = null;
		// Counters are reset on every call so they describe only this lookup.
		this.systemDnsCount = 0;
		this.ngDnsCount = 0;

		// For priority 0 the cache is consulted only when system DNS returned nothing. The system
		// error is rethrown only if the cache also returned nothing.
		if (priority == 0) {// system优先
			UnknownHostException systemError = null;
			try {
				addresses = Arrays.asList(InetAddress.getAllByName(hostname));
				this.systemDnsCount = addresses.size();
			} catch (UnknownHostException e) {
				systemError = e;
			} catch (SecurityException e) {
				// The SecurityException is turned into an UnknownHostException so callers see one
				// exception type.
				throw new UnknownHostException("get system dns fail");
			}
			if (this.systemDnsCount == 0 && this.ngLookup != null) {
				{
					ArrayList<String> ips = (ArrayList<String>) this.ngLookup.get().getResolveHostsFromCache(hostname);
					if (ips != null && (this.ngDnsCount = ips.size()) > 0) {
						addresses = new ArrayList<InetAddress>();
						for (int i = 0, size = ips.size(); i < size; i++) {
							// Each cached IP string is parsed as an address and paired with the
							// requested hostname.
							addresses.add(InetAddress.getByAddress(hostname,
									InetAddress.getByName(ips.get(i)).getAddress()));
						}
					}
				}
			}
			if (systemError != null && this.ngDnsCount == 0) {
				throw systemError;
			}
		} else {
			// Any other priority tries the cache first. For example, two cached IPs give
			// ngDnsCount 2 and system DNS is never asked. An empty cache falls through to system
			// DNS, whose UnknownHostException propagates unchanged.
			if (this.ngLookup != null) {
				ArrayList<String> ips = (ArrayList<String>) this.ngLookup.get().getResolveHostsFromCache(hostname);
				if (ips != null && (this.ngDnsCount = ips.size()) > 0) {
					addresses = new ArrayList<InetAddress>();
					for (int i = 0, size = ips.size(); i < size; i++) {
						addresses.add(InetAddress.getByAddress(hostname,
								InetAddress.getByName(ips.get(i)).getAddress()));
					}
				}
			}
			if (this.ngDnsCount == 0) {// 优先使用ndns，解析不成功就用系统
				try {
					addresses = Arrays.asList(InetAddress.getAllByName(hostname));
					this.systemDnsCount = addresses.size();
				} catch (SecurityException e) {
					throw new UnknownHostException("get system dns fail");
				}
			}
		}

		return addresses;
	}
}
