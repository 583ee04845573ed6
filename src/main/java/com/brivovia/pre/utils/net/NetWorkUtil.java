/*
 * Reports whether a connection is up and whether it is Wi-Fi, reads the connected Wi-Fi SSID and
 * BSSID, and labels the active mobile network by generation. SSID and BSSID are cached in static
 * fields after the first non-empty read, and nothing in this class resets them. As a result, later
 * calls return the first value seen even after the network changes.
 */
package com.brivovia.pre.utils.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brivovia.pre.utils.base.AppContextHelper;
import com.brivovia.pre.utils.text.StringUtil;

/**
 * 管理网络结构
 */
public class NetWorkUtil {
	static private String SSID = "";
	static private String BSSID = "";
	private static final int NETID_NULL = -1;
	

	public static boolean isNetworkAvailable() {
		NetworkInfo info = AppContextHelper.getConnectivityManager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isActiveNetworkTypeWifi() {
		NetworkInfo activeNetwork = AppContextHelper.getConnectivityManager().getActiveNetworkInfo();
		if (activeNetwork == null) {
			return false;
		}
				
		// Requires the fully CONNECTED state, so a Wi-Fi network that is still connecting gives
		// false.
		if (activeNetwork.getState() == NetworkInfo.State.CONNECTED
                        && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * 获取ssid
	 * 
	 * @return
	 */
	public static String getSsid() {
		if(!StringUtil.isEmpty(SSID)){
			return SSID;
		}
		try {
            if (isActiveNetworkTypeWifi()) {
                WifiManager manager = AppContextHelper.wifiManager();
                if (manager.isWifiEnabled()) {
                	String ssid = StringUtil.ensureNotNull(manager.getConnectionInfo().getSSID());
                    if (Build.VERSION.SDK_INT >= 17) {
                        // The regex removes one pair of surrounding double quotes, so a quoted
                        // name such as "Cafe" becomes Cafe; a value lacking either quote is left
                        // unchanged.
                        ssid = ssid.replaceAll("^\"(.*)\"$", "$1");
                    }
                    
                    // An empty SSID is stored too, but because of the isEmpty check above it is
                    // read again on the next call.
                    SSID = ssid;
                    return ssid;
                }
            }
		} catch (Throwable e) {
		}
		// Any thrown failure, a non-Wi-Fi network or disabled Wi-Fi all yield an empty string.
		return "";
	}
	
	/**
	 * 获取bssid
	 * 
	 * @return
	 */
	public static String getBssid() {
		if(!StringUtil.isEmpty(BSSID)){
			return BSSID;
		}
		// Uses the same caching as getSsid but has no try/catch, so an exception from the Wi-Fi
		// manager reaches the caller.
		if(isActiveNetworkTypeWifi()){
			WifiManager manager = AppContextHelper.wifiManager();
            if (manager.isWifiEnabled()) {
                String bssid = StringUtil.ensureNotNull(manager.getConnectionInfo().getBSSID());
                BSSID = bssid;
                return bssid;
            }
		}
		return "";
	}
	
	public static int getNetworkId() {
		return NETID_NULL;
	}
	
	public static String getNetworkType(){
		NetworkInfo info = AppContextHelper.getConnectivityManager().getActiveNetworkInfo();
		String netType = "";
		// Empty string when no network is connected, or when the connected one is neither Wi-Fi
		// nor mobile.
		if(info!=null&&info.isConnected()){
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				netType = "wifi";
			}else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
				String name = info.getSubtypeName();
				// Subtype constants are grouped into "2g", "3g" and "4g" labels; for example HSPA
				// gives "3g" and LTE gives "4g".
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						netType = "unknown";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						netType = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = "4g";
						break;
					default:
						// Unlisted subtypes fall back to the subtype name, so TD-SCDMA, WCDMA or
						// CDMA2000, in any letter case, still count as "3g".
						if ("TD-SCDMA".equalsIgnoreCase(name) || "WCDMA".equalsIgnoreCase(name) || "CDMA2000".equalsIgnoreCase(name)) {
							netType = "3g";
						} else {
							netType = "unknown";
						}
						break;
				}
			}else{
				netType = "";
			}
		}else{
			netType = "";
		}
		return netType;
	}
	
}
