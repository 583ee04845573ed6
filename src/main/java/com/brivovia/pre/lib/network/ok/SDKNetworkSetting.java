/*
 * Holds process-wide state set by initGlobalSetting (context, DNS query, upload sink, executor,
 * degradation rules, connectivity receiver) plus per-instance settings read by SDKNetworkManager.
 * Per-instance values live in the SharedPreferences file named by TAG under keys of the form
 * TAG_instanceId_name, and the update methods change the fields and write them back. Degradation
 * rules are kept as one JSON array under TAG_degradation_policy. They are loaded at global init
 * and replaced by updateDegradationPolicy, and both paths hand them to ApiDegradationPolicyHelper.
 * initGlobalSetting must run before instances are constructed, or the constructor uses built-in
 * defaults.
 */
package com.brivovia.pre.lib.network.ok;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.brivovia.pre.lib.network.antiattack.ApiDegradationPolicyHelper;
import com.brivovia.pre.lib.network.domain.DegradationPolicy;
import com.brivovia.pre.lib.network.domain.IExecutorService;
import com.brivovia.pre.lib.network.filter.manager.FilterManager;
import com.brivovia.pre.lib.network.filter.manager.impl.InnerFilterManagerImpl;
import com.brivovia.pre.lib.network.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKNetworkSetting {
	public static int API_DEGRADATION_LOCK_PERIOD = 60 * 60;

	/**
	 * Milliseconds, as SDKNetworkManager passes them to the OkHttp builder.
	 */
	private static final long CONNECT_TIMEOUT = 10 * 1000;
	private static final long READ_TIMEOUT = 5 * 1000;
	public static Context S_CONTEXT;

	public static IDnsQuery S_DNSQUERY;

	/**
	 * In-memory copy of the stored degradation rules.
	 */
	private static List<DegradationPolicy> S_DEGRADATION_POLICY = new ArrayList<DegradationPolicy>();
	public static IUploadStats S_UPLOADSTATS;
	public static IExecutorService S_THREAD_EXECUTOR;

	private static final String TAG = "sdk.NetworkConfig";

	private static ConnectionChangeReceiver connectionChangeReceiver;

	/**
	 * Two-slot domain table indexed by FOR_ONLINE and FOR_TEST; both slots start empty.
	 */
	public static class GameSDKDomain {

		public static final int FOR_ONLINE = 0;
		public static final int FOR_TEST = 1;

		public final String[] defaultDomains = new String[2];
		{
			defaultDomains[FOR_ONLINE] = ""; // 正式
			defaultDomains[FOR_TEST] = ""; // 测试
		}

		/**
		 * Any mode other than ONLINE reads the test slot.
		 */
		public String getDomain(EnvModeEnum mode) {
			switch (mode) {
			case ONLINE:
				return defaultDomains[FOR_ONLINE];
			case TEST:
				return defaultDomains[FOR_TEST];
			default:
				return defaultDomains[FOR_TEST];
			}
		}

		/**
		 * Modes other than ONLINE and TEST are ignored.
		 */
		public void updateDomain(EnvModeEnum mode, String domain) {
			switch (mode) {
			case ONLINE:
				defaultDomains[FOR_ONLINE] = domain;
				break;
			case TEST:
				defaultDomains[FOR_TEST] = domain;
				break;
			default:
				break;
			}
		}
	}

	public static IExecutorService getExternalExecutor() {
		return S_THREAD_EXECUTOR;
	}

	/**
	 * Returns null until initGlobalSetting has stored a context, so callers check it first.
	 */
	public static SharedPreferences getPref() {
		if (S_CONTEXT != null) {
			return S_CONTEXT.getSharedPreferences(TAG,
					Build.VERSION.SDK_INT >= 11 ? 4 : Context.MODE_PRIVATE);
		} else {
			return null;
		}
	}

	/**
	 * Parses the stored rules in order. If an element fails, the rules parsed before it are kept
	 * and the helper is still initialized. For example, [{apiName:a,policy:1},{apiName:b}] adds
	 * only a, since getInt throws for the second element.
	 */
	private static void initDegradationPolicy() {
		if (getPref() != null) {
			String degradePolicyStr = getPref().getString(
					TAG + "_degradation_policy", "");
			// An empty or missing value means no rules were saved, and the helper is not called.
			if (!TextUtils.isEmpty(degradePolicyStr)) {
				try {
					JSONArray jsonArray = new JSONArray(degradePolicyStr);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DegradationPolicy degradationPolicy = new DegradationPolicy();
						degradationPolicy.setPolicy(jsonObject
								.getInt("policy"));
						degradationPolicy.setApiName(jsonObject
								.getString("apiName"));
						S_DEGRADATION_POLICY.add(degradationPolicy);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ApiDegradationPolicyHelper
						.initApiDegradationPolicy(S_DEGRADATION_POLICY);
			}
		}

	}

	/**
	 * 全局初始化,只需要调用一次
	 * 
	 * @param c
	 * @param dnsQuery
	 * @param uploadStats
	 */
	public static void initGlobalSetting(Context c, IDnsQuery dnsQuery,
										 IUploadStats uploadStats) {
		// S_CONTEXT must be set before registerReceiver and initDegradationPolicy, because both
		// use it.
		S_DNSQUERY = dnsQuery;

		S_CONTEXT = c;
		S_UPLOADSTATS = uploadStats;
		registerReceiver();// 注册网络变化监听者

		initDegradationPolicy();

	}

	/**
	 * Adds names to the shared mock blacklist; unMockApiDegradation clears the whole list.
	 */
	public static void mockApiDegradation(List<String> apiNames) {
		for (String apiName : apiNames) {
			NetworkUtils.apiMockApiBlackList.add(apiName);
		}
	}

	/**
	 * 注册网络变化监听 Receiver<必须在init方法之后>
	 */
	public static void registerReceiver() {
		// Needs S_CONTEXT to be set; initGlobalSetting calls this right after storing the context.
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		connectionChangeReceiver = new ConnectionChangeReceiver();
		S_CONTEXT.registerReceiver(connectionChangeReceiver, intentFilter);
	}

	public static void setExternalExecutor(IExecutorService threadExecutor) {
		S_THREAD_EXECUTOR = threadExecutor;

	}

	/**
	 * 预解析域名
	 * 
	 * @param hosts
	 */
	public static void setPreResolveHosts(List<String> hosts) {
		if (SDKNetworkSetting.S_DNSQUERY != null) {
			SDKNetworkSetting.S_DNSQUERY.setPreResolveHosts(hosts);
		}

	}

	public static void unMockApiDegradation() {
		NetworkUtils.apiMockApiBlackList.clear();
	}

	/**
	 * 注销网络变化Receiver
	 */
	public static void unregisterReceiver() {
		// Only unregisters when this class has registered a receiver.
		if (SDKNetworkSetting.connectionChangeReceiver != null) {
			S_CONTEXT.unregisterReceiver(SDKNetworkSetting.connectionChangeReceiver);
		}
	}

	/**
	 * 更新降级策略
	 * 
	 * @param degradationRules
	 */
	public static void updateDegradationPolicy(
			List<DegradationPolicy> degradationRules) {
		// The helper gets the new rules first, so they take effect even if saving them fails.
		ApiDegradationPolicyHelper.initApiDegradationPolicy(degradationRules);
		try {
			JSONArray jsonArray = new JSONArray();
			for (DegradationPolicy degradationPolicy : degradationRules) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("apiName", degradationPolicy.getApiName());
				jsonObject.put("policy", degradationPolicy.getPolicy());
				jsonArray.put(jsonObject);
			}
			// Before initGlobalSetting, getPref() is null. The resulting exception is caught, so
			// the rules are neither saved nor copied into S_DEGRADATION_POLICY.
			SharedPreferences.Editor editor = getPref().edit();
			editor.putString(TAG + "_degradation_policy", jsonArray.toString())
					.commit();

			// The in-memory list is replaced only after the commit call returns.
			S_DEGRADATION_POLICY.clear();
			S_DEGRADATION_POLICY.addAll(degradationRules);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean enableSsl = true;

	public long readTimeout = READ_TIMEOUT;

	public long connectTimeout = CONNECT_TIMEOUT;
	public boolean enableDegradation = true;
	/**
	 * The constructor keeps this default when no preferences are available.
	 */
	public int degradationCode = 508;
	/**
	 * Always 0 after construction; SDKNetworkManager passes it into StatisticConfig.
	 */
	public int gatherNetworkType;

	public final String instanceId;
	public FilterManager filterManager = null;
	public boolean watchNetwork;

	public boolean enableStatistic;

	public int uploadSecond;

	public int uploadCount;

	public boolean enableHttpDns;
	public int priority;

	/**
	 * Each value is read from the key TAG_instanceId_name. For example, priority for CORE comes
	 * from sdk.NetworkConfig_CORE_priority, with default 1. Without preferences the same defaults
	 * are set in code, while enableDegradation and degradationCode keep their field initializers.
	 */
	public SDKNetworkSetting(String instanceId) {
		this.instanceId = instanceId;
		if (getPref() != null) {
			enableHttpDns = getPref().getBoolean(TAG + "_" + instanceId + "_" + "enableHttpDns", true);
			priority = getPref().getInt(TAG + "_" + instanceId + "_" + "priority", 1);
			enableDegradation = getPref().getBoolean(TAG + "_" + instanceId + "_" + "enableDegradation", true);
			degradationCode = getPref().getInt(TAG + "_" + instanceId + "_" + "degratationCode", 508);
			uploadSecond = getPref().getInt(TAG + "_" + instanceId + "_" + "uploadSecond", 60);
			uploadCount = getPref().getInt(TAG + "_" + instanceId + "_" + "uploadCount", 10);
			enableStatistic = getPref().getBoolean(TAG + "_" + instanceId + "_" + "enableStatistic", true);
		} else {
			enableHttpDns = enableStatistic = true;
			priority = 1;
			uploadCount = 10;
			uploadSecond = 60;
		}
		watchNetwork = true;
		gatherNetworkType = 0;
		// Each setting gets its own filter manager.
		filterManager = new InnerFilterManagerImpl();
	}

	public void updateDnsPolicy(DnsPolicy dnsPolicy) {
		// Fields and preferences change only when a context exists; the global DNS query is
		// updated either way.
		if (S_CONTEXT != null) {
			enableHttpDns = dnsPolicy.isEnableDns();
			degradationCode = dnsPolicy.getDegradationCode();
			enableDegradation = dnsPolicy.isEnableDegradation();
			priority = dnsPolicy.getPriority();
			// Each key is committed through its own editor.
			getPref().edit()
					.putBoolean(TAG + "_" + instanceId + "_" + "enableHttpDns", dnsPolicy.isEnableDns()).commit();
			getPref().edit().putInt(TAG + "_" + instanceId + "_" + "priority", dnsPolicy.getPriority()).commit();
			getPref().edit()
					.putBoolean(TAG + "_" + instanceId + "_" + "enableDegradation",
							dnsPolicy.isEnableDegradation())
					.commit();
			getPref().edit()
					.putInt(TAG + "_" + instanceId + "_" + "degratationCode",
							dnsPolicy.getDegradationCode())
					.commit();
		}
		if (SDKNetworkSetting.S_DNSQUERY != null) {
			SDKNetworkSetting.S_DNSQUERY.updateDnsPolicy(dnsPolicy);
		}
	}

	public void updateStatisticConfig(boolean enableStatistic, int uploadCount, int uploadSecond) {
		// With no context nothing changes, not even the in-memory fields.
		if (S_CONTEXT != null) {
			this.uploadSecond =  uploadSecond;
			this.uploadCount = uploadCount;
			this.enableStatistic = enableStatistic;
			getPref().edit()
					.putBoolean(TAG + "_" + instanceId + "_" + "enableStatistic", enableStatistic)
					.commit();
			getPref().edit()
					.putInt(TAG + "_" + instanceId + "_" + "uploadSecond", uploadSecond)
					.commit();
			getPref().edit()
					.putInt(TAG + "_" + instanceId + "_" + "uploadCount", uploadCount)
					.commit();
		}
	}

}
