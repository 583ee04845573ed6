/*
 * Keeps one network manager per instance id, each owning an OkHttpClient, a DNS resolver and a
 * statistics config built from its own SDKNetworkSetting. instance(id) creates the manager on
 * first use and runs init(), which needs SDKNetworkSetting.initGlobalSetting to have stored a
 * context first. Threads can call checkNetworkInit to block on initLock until init finishes or 60
 * seconds pass. DNS policy and statistics values can be changed later, and each change is written
 * through to the setting.
 */
package com.brivovia.pre.lib.network.ok;

import android.content.Context;
import android.util.Log;

import com.brivovia.pre.lib.network.domain.NetworkRequestBuilder;
import com.brivovia.pre.lib.network.domain.SdkNetworkRequest;
import com.brivovia.pre.lib.okhttp3.Dns;
import com.brivovia.pre.lib.okhttp3.OkHttpClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * OkHttpClient 工厂
 */
public class SDKNetworkManager {
	/**
	 * Known instance ids; instance(null) resolves to CORE.
	 */
	public interface Id {
		String CORE = "CORE";
		String NC = "NC";

		@Retention(RetentionPolicy.SOURCE)
		@interface Definition {}
	}

	private static final String TAG = "sdknetwork";

	/**
	 * Registry of managers by instance id; the concurrent map lets instance() read it without
	 * taking the class lock.
	 */
	public static final Map<String, SDKNetworkManager> instanceMap = new ConcurrentHashMap<String, SDKNetworkManager>();

	public static SDKNetworkManager instance() {
		return instance(null);
	}

	private Context mContext;

	private Dns mDns;
	private DnsPolicy mDnsPolicy;
	private OkHttpClient mOkHttpClient;

	private volatile String instanceId = null;
	/**
	 * Guards against running init() twice; it is set only after the locked block finishes without
	 * throwing.
	 */
	private volatile boolean isInit = false;
	/**
	 * Set in init's finally block, even if building the client throws, so that waiters in
	 * checkNetworkInit are released.
	 */
	private volatile boolean isInited = false;

	/**
	 * Used only as the monitor for wait/notifyAll between init and checkNetworkInit.
	 */
	private final byte[] initLock = new byte[0];

	public boolean isEnableWA = true;

	private SDKNetworkSetting mNetworkConfig;

	private StatisticConfig mSdkStatisticConfig;

	private IUploadStats mUploadStats;

	private SDKNetworkManager(SDKNetworkSetting networkSetting, IUploadStats uploadStats) {
		this.instanceId = networkSetting.instanceId;
		this.mUploadStats = uploadStats;
		this.mNetworkConfig = networkSetting;
		this.mUploadStats = uploadStats;
	}

	public NetworkRequestBuilder build(SdkNetworkRequest request) {
		return new NetworkRequestBuilder(this, request);
	}

	public boolean checkNetworkInit() {
		if (!isInited) {
			synchronized (initLock) {
				try {
					// Checked again under the lock so a notifyAll sent between the first check and
					// taking the lock is not waited for in vain.
					if (!isInited) {
						// Waits at most 60000 ms. An interrupt lands in the catch and is logged,
						// and the current flag is then returned.
						initLock.wait(60000);
						if (!isInited) {
							Log.e(TAG, instanceId
									+ " [checkSDKInit]Didn't call instance(...),please execute global init.");
						}
					}
				} catch (Exception e) {
					Log.e(TAG, instanceId
							+ " [checkSDKInit] wait initLock failed---" + e.toString());
				}
			}
		}
		return isInited;
	}

	/**
	 * 设置域名和IP降级
	 * 
	 * @param domain
	 * @param ip
	 */
	public void degradationHostUnuseIp(String domain, String ip) {
		if (SDKNetworkSetting.S_DNSQUERY != null) {
			SDKNetworkSetting.S_DNSQUERY.degradationHostUnuseIp(domain, ip);
		}
	}

	public DnsPolicy getDnsPolicy() {
		return mDnsPolicy;
	}

	public OkHttpClient getHttpClient() {
		return mOkHttpClient;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public SDKNetworkSetting getSdkNetworkConfig() {
		return mNetworkConfig;
	}

	public void init() {

		if (isInit) {// 防止重复初始化
			return;
		}
		// S_CONTEXT is set only by initGlobalSetting. Returning here leaves both flags false, so a
		// later instance() call tries init again.
		if (SDKNetworkSetting.S_CONTEXT == null) {
			Log.e(TAG,
					" [init] The Parameter SDKNetworkSetting not init, please call SDKNetworkSetting.initGlobalSetting() first!");
			return;
		}
		mContext = SDKNetworkSetting.S_CONTEXT;

		if (mNetworkConfig == null) {
			Log.e(TAG, " [init] The Parameter NetworkConfig can not be null.");
			return;
		}
		synchronized (initLock) {
			try {
				// With a global DNS query the client resolves through SdkDns, which reads the
				// policy priority on each lookup. Without one it uses system DNS and a policy with
				// HttpDNS off and priority 0.
				if (SDKNetworkSetting.S_DNSQUERY != null) {
					// Every thread's initial value is the same shared global query.
					mDns = new SdkDns(new ThreadLocal<IDnsQuery>() {

						@Override
						public IDnsQuery initialValue() {
							return SDKNetworkSetting.S_DNSQUERY;
						}

					}, this);
					mDnsPolicy = new DnsPolicy(mNetworkConfig.enableHttpDns,
							mNetworkConfig.priority);
				} else {
					mDns = Dns.SYSTEM;
					mDnsPolicy = new DnsPolicy(false, 0);
				}

				// Timeouts are in milliseconds; with the setting defaults that is 10000 for
				// connect and 5000 for read.
				mOkHttpClient = new OkHttpClient.Builder(instanceId)
						.connectTimeout(mNetworkConfig.connectTimeout,
								TimeUnit.MILLISECONDS)
						.readTimeout(mNetworkConfig.readTimeout,
								TimeUnit.MILLISECONDS)
						.sslSocketFactory(
								(SSLSocketFactory) SSLSocketFactory
										.getDefault()).dns(mDns).build();

				mSdkStatisticConfig = new StatisticConfig.Builder()
						.setEnable(mNetworkConfig.enableStatistic)
						.setGatherNetworkType(mNetworkConfig.gatherNetworkType)
						.setUploadCount(mNetworkConfig.uploadCount)
						.setUploadSecond(mNetworkConfig.uploadSecond)
						.setStatisticHelper(mUploadStats).build();
				// 数据统计
				StatisticsHelper.netInit(mContext);
				StatisticsHelper.statisticsInit(instanceId,
						mSdkStatisticConfig);
			} finally {
				// Placed in finally so waiters are woken even when construction throws; notifyAll
				// is legal here because initLock is held.
				isInited = true;
				initLock.notifyAll();
			}

		}

		isInit = true;
	}

	public boolean isInited() {
		return isInited;
	}

	/**
	 * Forwards an event to the upload sink with a null numeric map; it is dropped when there is no
	 * sink.
	 */
	public void log(String eventId, String arg1, HashMap<String, String> eventData) {
		if (mUploadStats != null) {
			mUploadStats.onCommit(instanceId, eventId, arg1, eventData, null);
		}
	}

	public OKStatistics newStatisticStat() {
		return new OKStatistics(instanceId, mUploadStats,
				mNetworkConfig.enableStatistic);
	}

	/**
	 * 预解析域名
	 * 
	 * @param hosts
	 *            List<String>
	 */
	public void setPreResolveHosts(List<String> hosts) {
		if (SDKNetworkSetting.S_DNSQUERY != null) {
			SDKNetworkSetting.S_DNSQUERY.setPreResolveHosts(hosts);
		}
	}

	/**
	 * 更新DNS状态
	 * 
	 * @param dnsPolicy
	 */
	public void updateDnsPolicy(DnsPolicy dnsPolicy) {
		// When SdkDns is in use it reads getDnsPolicy on every lookup, so the new priority applies
		// to the next resolution.
		synchronized (this) {
			mDnsPolicy = dnsPolicy;
			if (mNetworkConfig != null) {
				mNetworkConfig.updateDnsPolicy(dnsPolicy);
			}
		}
	}

	public void updateStatisticConfig(boolean enableStatistic, int uploadCount, int uploadSecond) {
		// Requires init() to have completed, since mSdkStatisticConfig is created there.
		mSdkStatisticConfig.uploadCount = uploadCount;
		mSdkStatisticConfig.uploadSecond = uploadSecond;
		mSdkStatisticConfig.enableStatistic = enableStatistic;
		mNetworkConfig.updateStatisticConfig(enableStatistic, uploadCount, uploadSecond);
	}

	public static SDKNetworkManager instance(String instanceID) {
		if (instanceID == null) {
			instanceID = Id.CORE;
		}
		SDKNetworkManager instance = instanceMap.get(instanceID);
		if (instance == null) {
			synchronized (SDKNetworkManager.class) {
				// Second lookup under the class lock, so that two threads racing on the same id
				// create only one manager.
				instance = instanceMap.get(instanceID);
				if (instance == null) {
					SDKNetworkSetting networkSetting = new SDKNetworkSetting(
							instanceID);

					// Falls back to SDKNetworkUploadStats, which passes statistics on to
					// StatisticsHelper, when no global sink was registered.
					instance = new SDKNetworkManager(networkSetting,
							SDKNetworkSetting.S_UPLOADSTATS == null ? new SDKNetworkUploadStats()
									: SDKNetworkSetting.S_UPLOADSTATS);
					instanceMap.put(instanceID, instance);
				}
			}

		}
		// Runs outside the class lock on every call until init succeeds; init itself returns early
		// once isInit is set.
		if (!instance.isInit) {
			instance.init();
		}
		return instance;
	}
}
