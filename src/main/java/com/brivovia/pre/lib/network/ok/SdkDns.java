/*
 * Dns adapter that SDKNetworkManager.init installs in its OkHttpClient. Each lookup reads the
 * manager's current DnsPolicy priority, using 0 (system first) when no policy is set. Every thread
 * has its own SdkDnsLookup, so the two count getters report the last lookup made on the calling
 * thread.
 */
package com.brivovia.pre.lib.network.ok;

import com.brivovia.pre.lib.okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class SdkDns implements Dns {
	public int getNgDnsCount() {
		return this.actualDnsLookUp.get().ngDnsCount;
	}

	public int getSystemDnsCount() {
		return this.actualDnsLookUp.get().systemDnsCount;
	}

	public SDKNetworkManager manager;
	private ThreadLocal<IDnsQuery> ngLookup;
	private ThreadLocal<SdkDnsLookup> actualDnsLookUp = new ThreadLocal<SdkDnsLookup>() {
		@Override
		public SdkDnsLookup initialValue() {
			return new SdkDnsLookup(ngLookup);
		}
	};

	public SdkDns(ThreadLocal<IDnsQuery> ngLookup, SDKNetworkManager manager) {
		this.ngLookup = ngLookup;
		this.manager = manager;
	}

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		if (this.manager.getDnsPolicy() == null) {
			return this.actualDnsLookUp.get().lookup(hostname, 0);
		} else {
			return this.actualDnsLookUp.get().lookup(hostname, this.manager.getDnsPolicy().getPriority());
		}
	}
}
