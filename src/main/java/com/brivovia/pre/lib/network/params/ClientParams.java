/*
 * Gathers the client-side fields sent with each request (fixed constants, caller version, API
 * level, Wi-Fi SSID, session id and extension text) and serializes them to JSON. initParams fills
 * the fields, and genExParas must run before toJsonObject for the ex field to be current. The
 * extra-info object and appId are static, so every instance shares them.
 */
package com.brivovia.pre.lib.network.params;

import android.os.Build;

import com.brivovia.pre.lib.constants.CommonConst;
import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.lib.network.protocol.ClientExtraInfo;
import com.brivovia.pre.utils.net.NetWorkUtil;

import org.json.JSONObject;

/**
 * 客户端信息
 */
@Deprecated
public class ClientParams {
	/**
	 * Static and mutable, so a change here affects the output of every instance.
	 */
	public static String appId = "17";

	private static final String CLASS_NAME = "ClientParams";
	/**
	 * 扩展参数
	 */
	private String ex;

	/**
	 * fr
	 */
	private String fr;
	/**
	 * 操作系统.android
	 */
	private String os;
	/**
	 * session id
	 */
	private String si;

	/**
	 * uc sdk version
	 */
	private String ve;

	/**
	 * caller's version
	 */
	private String mve;

	private int apiLevel;
	private String ssid;
	private static final ClientExtraInfo mExtraInfo = new ClientExtraInfo();

	/**
	 * 构造函数
	 */
	public ClientParams(String mve) {
		initParams(mve);
	}

	/**
	 * 返回ex参数(ClientExtraInfo的as string和ex as string拼接)
	 * 
	 * @return
	 */
	public static String getExParam(boolean isAddExInfo) {
		// Yields the base string alone, or base|ex when requested: "A" and "B" give "A|B".
		StringBuilder exStringBuilder = new StringBuilder(mExtraInfo.getAsString());
		if (isAddExInfo) {
			exStringBuilder.append("|");
			exStringBuilder.append(mExtraInfo.getExAsString());
		}
		return exStringBuilder.toString();
	}

	/**
	 * 生成ex参数的值，用扩展参数的as string
	 */
	public void genExParas(boolean isAddExInfo) {
		// On failure ex keeps its previous value, which is null until a call succeeds, and
		// toJsonObject then sends an empty string.
		try {
			ex = getExParam(isAddExInfo);
		} catch (Exception e) {
			UCLog.error(CLASS_NAME, "genExParas", "生成扩展参数异常", e, 2, "");
		}
	}

	public String getFr() {
		return fr;
	}

	/**
	 * get caller'version
	 * 
	 * @return
	 */
	public String getMve() {
		return mve;
	}

	/**
	 * get os
	 * 
	 * @return
	 */
	public String getOs() {
		return os;
	}

	/**
	 * get sessionId
	 * 
	 * @return
	 */
	public String getSi() {
		return si;
	}

	/**
	 * get uc sdk 's version
	 * 
	 * @return
	 */
	public String getVe() {
		return ve;
	}

	/**
	 * 是否已经初始化了si参数
	 * 
	 * @return boolean
	 */
	public boolean hasInitSIParam() {
		// Returns false right after initParams, since that method resets si to the empty string.
		return this.si != null && this.si.length() > 0;
	}

	/**
	 * 初始化数据
	 */
	public void initParams(String mve) {
		this.si = "";
		this.fr = CommonConst.CLIENT_PARAM_KEY_FR; // 常量
		this.os = "android";
		this.ve = CommonConst.CLIENT_PARAM_KEY_VE; // 常量 uc sdk version
		this.mve = mve;
		// Captured at init time; the API level and SSID are not refreshed until initParams runs
		// again.
		this.apiLevel = Build.VERSION.SDK_INT;
		this.ssid = NetWorkUtil.getSsid();
	}

	/**
	 * 转为json对象
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObject() {
		// Each null field is written as an empty string so every key is present. An apiLevel of 0
		// is likewise written as an empty string instead of a number.
		JSONObject jsonObject = new JSONObject();
		try {
			if (ex != null) {
				jsonObject.put("ex", ex);
			} else {
				jsonObject.put("ex", "");
			}

			if (fr != null) {
				jsonObject.put("fr", fr);
			} else {
				jsonObject.put("fr", "");
			}

			if (os != null) {
				jsonObject.put("os", os);
			} else {
				jsonObject.put("os", "");
			}

			if (si != null) {
				jsonObject.put("si", si);
			} else {
				jsonObject.put("si", "");
			}

			if (ve != null) {
				jsonObject.put("ve", ve);
			} else {
				jsonObject.put("ve", "");
			}

			// 增加mve
			if (mve != null) {
				jsonObject.put("mve", mve);
			} else {
				jsonObject.put("mve", "");
			}

			// 增加appid
			if (appId != null) {
				jsonObject.put("appId", appId);
			} else {
				jsonObject.put("appId", "");
			}

			// 增加apiLevel
			if (apiLevel != 0) {
				jsonObject.put("apiLevel", apiLevel);
			} else {
				jsonObject.put("apiLevel", "");
			}

			// 增加ssid
			if (ssid != null) {
				jsonObject.put("ssid", ssid);
			} else {
				jsonObject.put("ssid", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			UCLog.warn(CLASS_NAME, "toJsonObject", "", e);
		}

		return jsonObject;
	}

	@SuppressWarnings({ "nls", "unused" })
	@Override
	public String toString() {
		// Builds the same keys and fallbacks as toJsonObject, but discards any exception without
		// logging and returns the JSON text.
		JSONObject jsonObject = new JSONObject();
		try {
			if (ex != null) {
				jsonObject.put("ex", ex);
			} else {
				jsonObject.put("ex", "");
			}

			if (fr != null) {
				jsonObject.put("fr", fr);
			} else {
				jsonObject.put("fr", "");
			}

			if (os != null) {
				jsonObject.put("os", os);
			} else {
				jsonObject.put("os", "");
			}

			if (si != null) {
				jsonObject.put("si", si);
			} else {
				jsonObject.put("si", "");
			}

			if (ve != null) {
				jsonObject.put("ve", ve);
			} else {
				jsonObject.put("ve", "");
			}

			// 增加mve
			if (mve != null) {
				jsonObject.put("mve", mve);
			} else {
				jsonObject.put("mve", "");
			}

			// 增加appId
			if (appId != null) {
				jsonObject.put("appId", appId);
			} else {
				jsonObject.put("appId", "");
			}

			// 增加apiLevel
			if (apiLevel != 0) {
				jsonObject.put("apiLevel", apiLevel);
			} else {
				jsonObject.put("apiLevel", "");
			}

			// 增加ssid
			if (ssid != null) {
				jsonObject.put("ssid", ssid);
			} else {
				jsonObject.put("ssid", "");
			}
		} catch (Exception e) {
		}

		return jsonObject.toString();
	}
}
