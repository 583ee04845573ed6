package com.brivovia.pre.lib.network.params;

import com.brivovia.pre.lib.data.IJSONArray;
import com.brivovia.pre.lib.data.IJSONObject;
import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.lib.network.protocol.GameData;
import com.brivovia.pre.utils.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of network request is included in RequestParams object.
 */
public class RequestParams {

	private static final String CLASS_NAME = "RequestParams";

	/**
	 * Service name for indicate client method, similar to the instruction in
	 * HTTP protocol.
	 */
	private String service;

	/**
	 * Data content for a specific request.
	 */
	private JSONObject dataJsonObj = null;

	/**
	 * Data array for a specific request.
	 */
	private JSONArray dataJsonArray = null;

	/**
	 * Client object contains the system information, session id and so on.
	 */
	private static ClientParams client;

	private long id;

	private boolean isAddExInfo = false;

	/**
	 * Constructs a new RequestParam instance.This method should be invoked and complete for initializing
	 * a network request.
	 *
	 * @param service
	 *            a String represent the service name
	 * @param isAddExInfo
	 *            whether to append the extended information
	 * @param mve
	 *            a String value of caller's version
	 */
	public RequestParams(String service, boolean isAddExInfo, String mve) {
		// client is static and shared by every RequestParams. Each construction either replaces it
		// or re-initialises it in place. Both paths run initParams, which resets si to "" and
		// applies this caller's mve to all requests serialised afterwards.
		this.isAddExInfo = isAddExInfo;
		if (RequestParams.client == null) {
			RequestParams.client = new ClientParams(mve);
		} else {
			if (RequestParams.client.hasInitSIParam() == false) {
				RequestParams.client = new ClientParams(mve);
			} else {
				RequestParams.client.initParams(mve);
			}
		}

		this.service = service;
	}

	/**
	 * Constructs a new RequestParam instance.This method should be invoked and complete for initializing
	 * a network request.
	 *
	 * @param service
	 *            a String represent the service name
	 * @param mve
	 *            a String value of caller's version
	 */
	public RequestParams(String service, String mve) {
		this(service, false, mve);
	}

	/**
	 * Add a key value pair to the data part of the specific request.
	 *
	 * @param key
	 *            a String represent a key
	 * @param value
	 *            a String represent a value
	 */
	public void addDataPair(String key, String value) {
		// Object data wins over array data. With array data the pair is added to every element. If
		// no data has been set yet, the pair is dropped.
		if (this.dataJsonObj != null) {
			try {
				this.dataJsonObj.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (this.dataJsonArray != null) {
			for (int i = 0; i < dataJsonArray.length(); i++) {
				try {
					this.dataJsonArray.optJSONObject(i).put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * get what service name is set.
	 *
	 * @return the service name
	 */
	public String getService() {
		return service;
	}

	public long id() {
		return this.id;
	}

	/**
	 * Set data by a JsonSerializable object.
	 *
	 * @param iJSONObj
	 *            an object which implements JSONSerializable.
	 */
	public void setData(IJSONObject iJSONObj) {
		// A null argument keeps the current data. If both object and array are set, toString sends
		// only the object.
		if (iJSONObj != null) {
			dataJsonObj = iJSONObj.toJsonObject();
		}
	}

	/**
	 * Set data by a JsonSerializable array.
	 *
	 * @param iJSONArray
	 *            an array of the object implements JSONSerializable.
	 */
	public void setDataArray(IJSONArray iJSONArray) {
		if (iJSONArray != null) {
			dataJsonArray = iJSONArray.toJsonArray();
		}
	}

	/**
	 * Set data in form of json string.
	 *
	 * @param jsonStr
	 *            a String represent the data content.
	 */
	public void setDataJsonStr(String jsonStr) {
		try {
			// Invalid JSON is logged, and whatever data was set before is kept.
			dataJsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			UCLog.error(CLASS_NAME, "setDataJsonStr", jsonStr, null, 2, "");
		}
	}

	/**
	 * format RequestParams to json format string.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();

		try {
			// Each serialisation stamps a fresh id, so id() returns the time of the last toString
			// call, or 0 if none has happened.
			jsonObject.put("id", id = System.currentTimeMillis());

			jsonObject.put("service", service);
			if (dataJsonObj != null) {
				jsonObject.put("data", dataJsonObj);
			} else if (dataJsonArray != null) {
				jsonObject.put("data", dataJsonArray);
			} else {
				jsonObject.put("data", "");
			}

			// The game block is sent only once a positive game id exists; otherwise it is "".
			if (GameData.instance().gameID() > 0) {
				jsonObject.put("game", JsonUtil.from(GameData.instance().toJson().toString()));
			} else {
				jsonObject.put("game", "");
			}

			if (client != null) {
				// ex is regenerated on every serialisation, so this request's isAddExInfo
				// overwrites what the shared client held.
				client.genExParas(isAddExInfo);
				jsonObject.put("client", client.toJsonObject());
			} else {
				jsonObject.put("client", "");
			}
		} catch (Exception e) {
			UCLog.warn(CLASS_NAME, "toString", "", e);
		}

		return jsonObject.toString();
	}
}
