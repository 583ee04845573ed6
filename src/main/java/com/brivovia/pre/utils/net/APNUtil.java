/*
 * Classifies the active connection into carrier APN categories and reports the APN name and proxy
 * port. On API 16 and below it reads the system's preferred-APN provider; otherwise it uses
 * ConnectivityManager's NetworkInfo. getMProxyType maps the network's extra-info string by prefix
 * to one PROXYTYPE flag, and getApnName turns that flag back into an APN_NAME string, falling back
 * to the provider query. A shared static map, netMapping, turns mobile subtype codes into
 * generation labels for getNetworkType; it is filled lazily with defaults and can be replaced
 * through setNetMapping.
 */
package com.brivovia.pre.utils.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;

import com.brivovia.pre.utils.base.AppContextHelper;
import com.brivovia.pre.utils.log.UCLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Apn工具类
 * 
 */
public class APNUtil {

	/**
	 * Module tag passed as the first argument to each UCLog call in this class.
	 */
	private static final String CLASS_NAME="APNUtil";

	/**
	 * 网络标识
	 */
	public static final byte APNTYPE_NONE = 0;// 无网络链接
	public static final byte APNTYPE_CMNET = 1;// 中国移动直连网络
	public static final byte APNTYPE_CMWAP = 2;// 中国移动wap网络
	public static final byte APNTYPE_WIFI = 3;//wifi连接
	public static final byte APNTYPE_UNINET = 4;// 中国联通直连网络
	public static final byte APNTYPE_UNIWAP = 5;// 中国联通wap网络
	public static final byte APNTYPE_NET = 6;// 其他直连网络
	public static final byte APNTYPE_WAP = 7;// 其他wap网络
	public static final byte APNTYPE_CTNET = 8;// 中国电信直连网络
	public static final byte APNTYPE_CTWAP = 9;// 中国电信wap网络

	/**
	 * APN字符串标识
	 */
	public static final String APN_NAME_NONE = "none";
	public static final String APN_NAME_CMNET = "cmnet";
	public static final String APN_NAME_CMWAP = "cmwap";
	public static final String APN_NAME_WIFI = "wifi";
	public static final String APN_NAME_UNINET = "uninet";
	public static final String APN_NAME_UNIWAP = "uniwap";
	public static final String APN_NAME_NET = "net";
	public static final String APN_NAME_WAP = "wap";
	public static final String APN_NAME_CTNET = "ctnet";
	public static final String APN_NAME_CTWAP = "ctwap";
	public static final String APN_NAME_3GNET = "3gnet";
	public static final String APN_NAME_3GWAP = "3gwap";

	/**
	 * 网络代理类型
	 */
	public static final int PROXYTYPE_CMWAP = 0x01;
	/**
	 * The PROXYTYPE values are distinct powers of two from 0x01 to 0x800; getMProxyType returns
	 * exactly one of them, and getApnName switches on that value.
	 */
	public static final int PROXYTYPE_WIFI = 0x02;
	public static final int PROXYTYPE_CMNET = 0x04;
	public static final int PROXYTYPE_UNINET = 0x08;
	public static final int PROXYTYPE_UNIWAP = 0x10;
	public static final int PROXYTYPE_NET = 0x20;
	public static final int PROXYTYPE_WAP = 0x40;
	public static final int PROXYTYPE_DEFAULT = 0x80;
	public static final int PROXYTYPE_CTNET = 0x100;
	public static final int PROXYTYPE_CTWAP = 0x200;
	public static final int PROXYTYPE_3GWAP = 0x400;
	public static final int PROXYTYPE_3GNET = 0x800;

	public static final String APN_PROP_PROXY = "proxy";
	public static final String APN_PROP_APN = "apn";
	public static final String APN_PROP_PORT = "port";


	/**
	 * Content URI of the preferred APN row; it is queried only when SDK_INT is 16 or below.
	 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 判断当前网络接入点是否需要设置http代理
	 * 
	 * @return true，表示需要http代理，false，不需要http代理。
	 */
	public static boolean hasProxy() {
		// True only when the proxy string is non-null and non-empty; getApnProxyIP as shown
		// returns null, so the false branch is taken.
		String proxy = getApnProxyIP();
		if (proxy == null || proxy.length() <= 0) {
			return false;
		} else {
			UCLog.debug(CLASS_NAME,"hasProxy","当前网络接入点需要代理:"+proxy);
			return true;
		}
	}

	public static String getApn() {
		String apn = null;
		// The preferred-APN provider is read only up to API 16; on later versions the query is
		// skipped and null is returned.
		if (Build.VERSION.SDK_INT <= 16) {
			Cursor cursor = AppContextHelper.contentResolver()
					.query(PREFERRED_APN_URI, null, null, null, null);
			// A null cursor means the provider gave nothing back, so null is returned.
			if (cursor == null) {
				return null;
			}
			// moveToFirst followed by isAfterLast guards against an empty result: with zero rows,
			// apn stays null.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				apn = cursor.getString(cursor.getColumnIndex("apn"));
			}
			cursor.close();
			UCLog.debug(CLASS_NAME, "getApn", "close cursor");
		}
		return apn;
	}

	@Deprecated
	public static String getApnProxyIP(){
		return null;
	}
	public static String getApnName() {

		// Example: on mobile with extra info "cmwap", getMProxyType gives PROXYTYPE_CMWAP (0x01)
		// and this returns "cmwap". For PROXYTYPE_DEFAULT or any unlisted value, the APN is read
		// from the provider instead.
		switch (getMProxyType()) {
			case PROXYTYPE_CMWAP:
				return APN_NAME_CMWAP;
			case PROXYTYPE_WIFI:
				return APN_NAME_WIFI;
			case PROXYTYPE_CMNET:
				return APN_NAME_CMNET;
			case PROXYTYPE_UNINET:
				return APN_NAME_UNINET;
			case PROXYTYPE_UNIWAP:
				return APN_NAME_UNIWAP;
			case PROXYTYPE_NET:
				return APN_NAME_NET;
			case PROXYTYPE_WAP:
				return APN_NAME_WAP;
			case PROXYTYPE_CTNET:
				return APN_NAME_CTNET;
			case PROXYTYPE_CTWAP:
				return APN_NAME_CTWAP;
			case PROXYTYPE_3GWAP:
				return APN_NAME_3GWAP;
			case PROXYTYPE_3GNET:
				return APN_NAME_3GNET;
			case PROXYTYPE_DEFAULT:
			default:
					// On API 17 and later getApn returns null, so there this branch yields "none".
					String apn = getApn();
				if (apn != null && apn.length() > 0) {
					return apn;
				}
				return APN_NAME_NONE;
		}

	}

	/**
	 * 获取接入点端口
	 * 
	 * @return
	 */
	public static String getApnPort() {
		String port = null;

		// Up to API 16 the port column of the preferred APN is returned as text; from API 17 the
		// system default proxy port is used instead.
		if (Build.VERSION.SDK_INT <= 16) {
			Cursor cursor = AppContextHelper.contentResolver()
					.query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				UCLog.debug(CLASS_NAME, "getApnPort", "open cursor");
			}
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				port = cursor.getString(cursor.getColumnIndex("port"));
			}
			cursor.close();
			UCLog.debug(CLASS_NAME, "getApnPort", "close cursor");

		} else {
			// Proxy.getDefaultPort gives -1 when no proxy is set; only a positive value becomes a
			// string, so otherwise port stays null.
			int portI = Proxy.getDefaultPort();
			if (portI > 0) {
				port = String.valueOf(portI);
			}
		}
		return port;
	}

	/**
	 * Integer form of getApnPort. Up to API 16 it gives -1 when the cursor is null or has no rows,
	 * and otherwise the port column read as an int. From API 17 the raw Proxy.getDefaultPort value
	 * is returned, which can be -1.
	 */
	public static int getApnPortInt() {
		if (Build.VERSION.SDK_INT <= 16) {
			int port = -1;
			Cursor cursor = null;

			cursor = AppContextHelper.contentResolver()
					.query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				UCLog.debug(CLASS_NAME, "getApnPortInt", "open cursor");
			}

			if (cursor == null) {
				return port;
			}
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				port = cursor.getInt(cursor.getColumnIndex("port"));
			}
			cursor.close();
			UCLog.debug(CLASS_NAME, "getApnPortInt", "close cursor");

			return port;
		} else {
			return Proxy.getDefaultPort();
		}
	}

	/**
	 * Returns a single PROXYTYPE flag for the active network. No active network or no extra info
	 * gives PROXYTYPE_DEFAULT, and a "WIFI" type name gives PROXYTYPE_WIFI. Otherwise the
	 * lower-cased extra info is matched by prefix; if nothing matches or an exception is thrown,
	 * the result falls through to WAP or NET depending on hasProxy.
	 */
	@SuppressLint("DefaultLocale")
	public static int getMProxyType() {
		try {
			ConnectivityManager cm = AppContextHelper.getConnectivityManager();
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info == null) {
				return PROXYTYPE_DEFAULT;
			}

			if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
				return PROXYTYPE_WIFI;
			}

			String extraInfo = info.getExtraInfo();
			if (extraInfo == null) {
				return PROXYTYPE_DEFAULT;
			}

			// Lower-cased with the default locale, which the DefaultLocale lint suppression
			// covers, so that a value like "CMWAP" matches the lower-case APN_NAME prefixes.
			extraInfo = extraInfo.toLowerCase();
			UCLog.debug(CLASS_NAME, "getMProxyType", "extraInfo:"+extraInfo);
			// Each test is a startsWith on the lower-cased value; for example "cmnet.apn" yields
			// CMNET and "wap.foo" yields WAP.
			if (extraInfo.startsWith(APN_NAME_CMWAP))
				return PROXYTYPE_CMWAP;
			// The "epc.tmobile.com" prefix is also mapped to CMNET.
			if (extraInfo.startsWith(APN_NAME_CMNET)
					|| extraInfo.startsWith("epc.tmobile.com"))
				return PROXYTYPE_CMNET;
			if (extraInfo.startsWith(APN_NAME_UNIWAP))
				return PROXYTYPE_UNIWAP;
			if (extraInfo.startsWith(APN_NAME_UNINET))
				return PROXYTYPE_UNINET;
			if (extraInfo.startsWith(APN_NAME_3GWAP))
				return PROXYTYPE_3GWAP;
			if (extraInfo.startsWith(APN_NAME_3GNET))
				return PROXYTYPE_3GNET;
			if (extraInfo.startsWith(APN_NAME_CTWAP))
				return PROXYTYPE_CTWAP;
			if (extraInfo.startsWith(APN_NAME_CTNET))
				return PROXYTYPE_CTNET;
			if (extraInfo.startsWith(APN_NAME_WAP))
				return PROXYTYPE_WAP;
			// Extra info beginning with "internet" is classified as PROXYTYPE_WIFI rather than as
			// a mobile type.
			if (extraInfo.startsWith("internet"))
				return PROXYTYPE_WIFI;
			if (extraInfo.startsWith(APN_NAME_NET))
				return PROXYTYPE_NET;
			// 天翼添加特殊处理ＡＰＮ
			if (extraInfo.startsWith("#777")) {
				// The proxy decides between CTWAP and CTNET; since getApnProxyIP returns null, the
				// CTNET return below is the one reached.
				String proxy = getApnProxyIP();
				if (proxy != null && proxy.length() > 0) {
					return PROXYTYPE_CTWAP;
				}
				// 如果代理为空，也按照CTNET处理
				return PROXYTYPE_CTNET;
			}
		} catch (Exception e) {
			// Any failure, such as a null ConnectivityManager, is logged and then handled by the
			// fallback below instead of being thrown.
			UCLog.warn(CLASS_NAME, "getMProxyType", "", e);
		}

		// Reached when no prefix matched or an exception occurred: WAP if a proxy is reported, NET
		// otherwise.
		if (hasProxy())
			return PROXYTYPE_WAP;
		return PROXYTYPE_NET;
	}

	/**
	 * Shared table from subtype codes, plus -2 for Wi-Fi and 0 for unknown, to generation labels;
	 * it is empty until the first lookup fills in the defaults.
	 */
	private static Map<Integer, String> netMapping = new HashMap<Integer, String>();

	/**
	 * Returns the field itself, so changes a caller makes to the map affect later lookups;
	 * defaults are loaded first if the map is empty.
	 */
	public static Map<Integer, String> getNetMapping() {
		if(netMapping==null||netMapping.isEmpty()){
			setDefaultNetMapping();
		}
		return netMapping;
	}

	/**
	 * Checks whether this is a wi-fi connection
	 *
	 * @return
	 */
	public static boolean isWifiNetwork() {
		// With an active network, true only when its type is TYPE_WIFI; with none, true if the
		// Wi-Fi network info reports itself available. Exceptions are logged and yield false.
		try {
			ConnectivityManager cm = AppContextHelper.getConnectivityManager();
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info == null) {
				NetworkInfo wifiNetwork = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetwork != null && wifiNetwork.isAvailable()) {
					return true;
				}
			} else {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			}

		} catch (Exception e) {
			UCLog.warn(CLASS_NAME, "isWifiNetwork", "",e);
		}
		return false;
	}

	public static String getNetWorkName(){
		// Fetches the ConnectivityManager straight from the app context with no try/catch;
		// "MOBILE" is returned when no network is active.
		NetworkInfo netInfo = ((ConnectivityManager)AppContextHelper.appContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if(netInfo!=null){
			return netInfo.getTypeName();
		}
		return "MOBILE";
	}

	private static NetworkType getNetWorkTypeByCode(int code){
		// The lazy fill covers a lookup made before any table was set; a code absent from the map
		// produces a NetworkType whose name is null.
		if(netMapping==null||netMapping.isEmpty()){
			setDefaultNetMapping();
		}
		NetworkType type = new NetworkType();
		type.setCode(code);
		type.setName(netMapping.get(code));
		return type;
	}

	/**
	 * Adds the default entries without clearing: -2 maps to "wifi", 0 to "unknown", and codes 1 to
	 * 18 to "2g", "3g" or "4g". For example, code 13 gives "4g" and code 1 gives "2g".
	 */
	private static void setDefaultNetMapping(){
		if(netMapping==null){
			netMapping = new HashMap<Integer, String>();
		}
		netMapping.put(-2,"wifi");
		netMapping.put(0,"unknown");
		netMapping.put(1,"2g");
		netMapping.put(2,"2g");
		netMapping.put(3,"3g");
		netMapping.put(4,"2g");
		netMapping.put(5,"3g");
		netMapping.put(6,"3g");
		netMapping.put(7,"2g");
		netMapping.put(8,"3g");
		netMapping.put(9,"3g");
		netMapping.put(10,"3g");
		netMapping.put(11,"2g");
		netMapping.put(12,"3g");
		netMapping.put(13,"4g");
		netMapping.put(14,"3g");
		netMapping.put(15,"3g");
		netMapping.put(16,"2g");
		netMapping.put(17,"3g");
		netMapping.put(18,"4g");
	}

	/**
	 * Replaces every entry with those of the given map, copied into the shared table; a null or
	 * empty argument is ignored, so the current table stays in place.
	 */
	public static void setNetMapping(Map<Integer, String> mapping){
		if(mapping==null||mapping.isEmpty()){
			return;
		}
		if(netMapping==null){
			netMapping = new HashMap<Integer, String>();
		}
		netMapping.clear();
		netMapping.putAll(mapping);
	}

	/**
	 * 判断是否设置代理，仅在不是wifi的情况下才需要设置。
	 * 
	 * @return
	 */
	public static boolean needSetProxy() {
		// wifi网络不设置代理。
		if (isWifiNetwork()) {
			return false;
		}
		// 设置代理。
		return hasProxy();
	}

	/**
	 * Uses the active network, or the Wi-Fi and then the mobile network info when none is active.
	 * Wi-Fi is looked up under code -2 and mobile under its subtype. A network that is neither
	 * connected, connecting nor roaming, or any exception, leaves type null, and code 0 ("unknown"
	 * under the defaults) is used.
	 */
	public static NetworkType getNetworkType() {
		NetworkType type = null;
		try {
			ConnectivityManager cm = AppContextHelper.getConnectivityManager();
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				NetworkInfo wifiNetwork = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileNetwork = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (wifiNetwork != null && wifiNetwork.isAvailable()) {
					info = wifiNetwork;
				} else if (mobileNetwork != null && mobileNetwork.isAvailable()) {
					info = mobileNetwork;
				}
			}
			// Roaming alone also qualifies, even when the network is neither connected nor
			// connecting.
			if (info != null && (info.isConnectedOrConnecting() || info.isRoaming())) {
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					type = getNetWorkTypeByCode(-2);
				} else {
					type = getNetWorkTypeByCode(info.getSubtype());
				}
			}
		} catch (Exception e) {
			UCLog.warn(CLASS_NAME, "getNetworkType", "", e);
		}
		if (type == null) {
			type = getNetWorkTypeByCode(0);
		}

		return type;
	}
}
