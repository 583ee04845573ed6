/*
 * Works out the device's current connection as a NetworkState: WiFi, 2G, 2G over WAP, 3G, 4G or
 * unavailable. getNetworkState asks ConnectivityManager for the active network, or else an
 * available WiFi or mobile one, and maps its type and subtype. It then attaches an extra label and
 * the carrier name. Both system managers are fetched once and kept in static fields, so on later
 * calls the context is used only for the LTE check. Any exception while reading connectivity is
 * logged and yields UNAVAILABLE.
 */
package com.r2.diablo.arch.component.networkbase.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkStateManager {

	private static ConnectivityManager sConnectivityManager;
	private static TelephonyManager sTelephonyManager;

	private NetworkStateManager() {
	}

	/**
	 * Returns the extra info, or the subtype name when that is null; the result can still be null.
	 */
	private static String getExtra(NetworkInfo networkInfo) {
		String extra = networkInfo.getExtraInfo();
		if(extra==null)
			extra = networkInfo.getSubtypeName();
		return extra;
	}

	public static NetworkState getNetworkState(Context context) {
		NetworkState state = null;
		NetworkInfo networkInfo = null;
		try {
			if (sConnectivityManager == null) {
				sConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			networkInfo = sConnectivityManager.getActiveNetworkInfo();
			// With no active network, an available WiFi is taken before an available mobile
			// network.
			if (networkInfo == null) {
				NetworkInfo wifiInfo = sConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = sConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (wifiInfo!=null && wifiInfo.isAvailable()) {
					networkInfo = wifiInfo;
				} else if (mobileInfo!=null&&mobileInfo.isAvailable()) {
					networkInfo = mobileInfo;
				}
			}
			// A roaming network counts even when it is neither connected nor connecting.
			if (networkInfo != null
					&& (networkInfo.isConnectedOrConnecting() || networkInfo
							.isRoaming())) {
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					// subtypes up to CDMA count as 2G, everything above as 3G unless the phone reports LTE
					if (networkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA) {
						if (isWapConnection(networkInfo.getExtraInfo()))
							state = NetworkState.NET_2G_WAP;
						else
							state = NetworkState.NET_2G;
					} else {
						state = NetworkState.NET_3G;
						// LTE is read from a freshly fetched TelephonyManager because
						// sTelephonyManager is only set further down.
						if (((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType() 
								== TelephonyManager.NETWORK_TYPE_LTE){
							state =  NetworkState.NET_4G;
						}
					}
					break;
				// WiFi and any other type both end as WIFI.
				case ConnectivityManager.TYPE_WIFI:
					state = NetworkState.WIFI;
				default:
					state = NetworkState.WIFI;
					break;
				}
			}
		} catch (Exception e) {
			Log.w("NetworkState", e);
		}
		if (state == null)
			state = NetworkState.UNAVAILABLE;
		// Extra and operator are set on the returned constant itself, so each call overwrites what
		// earlier callers read from it.
		if (state == NetworkState.WIFI)
			state.setExtra("wifi");
		else if (networkInfo != null)
			state.setExtra(getExtra(networkInfo));
		if (sTelephonyManager == null) {
			sTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String operator = null;
		try {
			operator = sTelephonyManager.getNetworkOperatorName();
		} catch (Exception e) {
			Log.w("NetworkState", e);
		}
		// A null or empty operator name, or one that failed to load, is reported as "unknown".
		if (operator == null || operator.length() == 0)
		{
			operator = "unknown";
			state.setOperator(operator);
		}

		else
			state.setOperator(operator);
		return state;
	}

	public static boolean isNetworkAvailable(Context context) {

		return getNetworkState(context) != NetworkState.UNAVAILABLE;
	}

	private static boolean isWapConnection(String name) {
		return name != null && name.contains("wap");
	}

	private static NetworkStateManager mInstance;
	public static synchronized void startListen() {
		if (mInstance == null)
			mInstance = new NetworkStateManager();
	}
}
