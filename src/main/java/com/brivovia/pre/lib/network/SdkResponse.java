/*
 * Holds the outcome of one SdkServer request: success flag, status code, message, request id, data
 * payload and the raw state node. It is built from a raw JSON string, from a parsed Response, or
 * through the static factories. The string constructor reads code and msg from the state node and
 * sets success only when the code equals SUCCESS. A null string or a parse error instead stores a
 * negative local code, chosen by whether the network is available. Callers then read the result
 * through isSuccess, isDegradation, getDataJson or toJSONObject.
 */
package com.brivovia.pre.lib.network;

import com.google.gson.JsonObject;
import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.lib.network.ok.Response;
import com.brivovia.pre.lib.network.ok.ResponsePolicy;
import com.brivovia.pre.utils.json.JsonUtil;
import com.brivovia.pre.utils.net.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求相应的结构
 *
 */
@Deprecated
public class SdkResponse {
    /**
     * Tag passed to every UCLog call in this class.
     */
    private static final String CLASS_NAME = "SdkResponse";
    // response Id
    private long _id;
    // 失败消息
    private String _msg;
    // 请求是否成功
    private boolean _success;
    // 请求的响应码
    private int _code;
    // JSONObject或String或JsonObject
    private Object _data;
    // 请求的服务
    private String _service;
    // state节点json
    private String _stateJson;

    /**
     * Stays DEFAULT unless the Response constructor copies a policy from its argument.
     */
    private ResponsePolicy _responsePolicy = ResponsePolicy.DEFAULT;

    /**
     * Sets only these four fields, so _id stays 0 and _service and _stateJson stay null; the
     * static factories use this path.
     */
    public SdkResponse(boolean success, int code, String msg, JSONObject data) {
        this._success = success;
        this._code = code;
        this._msg = msg;
        this._data = data;
    }

    /** 网络异常时没有网络 */
    public static final int NO_NETWORK = -3;
    /** sdk 没有初始化的时候会发生的异常 */
    public static final int NO_INIT = -4;
    /**没有请求成功时候的错误, 不知道原因,请求异常.*/
    public static final int NO_RESPONSE = -5;
    /**  网络请求或者其他异常等 */
    public static final int FAIL = -1;

    /** 客户端未登录, sdkserver返回的错误 */
    public static final int NO_LOGIN = 11;
    /** 成功请求返回的状态 */
    public static final int SUCCESS = 1;

    /**
     *
     * 根据响应的json串创建对象, 为null时表示网络请求异常.
     *
     * @param service
     * @param jsonStr
     */
    public SdkResponse(String service, String jsonStr) {
        this._service = service;

        // A null body means no response arrived. The code then becomes NO_NETWORK (-3) when the
        // device has no network, else NO_RESPONSE (-5).
        if (jsonStr == null) {
            this._msg = "网络异常";
            this._code = findFailCode();
            this._success = false;
            this._data = null;
        } else {
            try {
                JSONObject responseObject = new JSONObject(jsonStr);
                // org.json's getJSONObject throws JSONException when state is missing or is not an
                // object, so such input goes to the catch block.
                JSONObject stateNode = responseObject
                        .getJSONObject(ResponseKey.STATE);

                if (stateNode == null) {
                    UCLog.warn(CLASS_NAME, "<init>", "Json数据中没有State节点");
                } else {
                    _stateJson = stateNode.toString();
                    _code = stateNode.getInt(ResponseKey.CODE);
                    _msg = stateNode.getString(ResponseKey.MSG);
                }
                // Only code 1 counts as success. Server codes such as NO_LOGIN (11), and the
                // default 0, all give a failure.
                if (_code == SUCCESS) {
                    this._success = true;
                } else {
                    this._success = false;
                }
                // The id is optional and defaults to 0.
                this._id = responseObject.optLong(ResponseKey.ID, 0);
                // get throws when the data key is absent, so a body without data is handled as a
                // parse failure even if its state code is 1.
                this._data = responseObject.get(ResponseKey.DATA);
            } catch (JSONException e) {
                // Any code or msg already read from the state node is overwritten here with local
                // failure values.
                this._data = null;
                this._msg = "Json数据解析失败";
                this._code = findFailCode();
                this._success = false;
            }
        }

        // 打印错误码log
        if (!this._success) {
            // Only this constructor logs failures; the Response constructor never calls
            // logFailCode.
            logFailCode(_code);
        }
    }


    /**
     * 根据响应创建对象, 为null时表示网络请求异常
     * @param service
     * @param res
     */
    public SdkResponse(String service, Response res) {
        this._service = service;

        if (res == null) {
            this._msg = "网络异常";
            this._code = findFailCode();
            this._success = false;
            this._data = null;
        } else {
            // Every field is copied from the already parsed Response; no JSON is parsed here, and
            // _id comes from res.id().
            this._responsePolicy = res.getResponsePolicy();
            this._code = res.code();
            this._stateJson = res.stateJson();
            this._msg = res.msg();
            if (_code == SUCCESS) {
                this._success = true;
            } else {
                this._success = false;
            }
            this._data = res.data();
            this._id = res.id();
        }
    }

    /** 找到sdkserver 请求失败时的错误码 */
    private int findFailCode() {
        // The result depends on the device's network state at the moment the response object is
        // built.
        if (!NetWorkUtil.isNetworkAvailable()) {
            return NO_NETWORK;
        }
        return NO_RESPONSE;
    }

    /**
     * 根据错误码, 记录不同的错误log
     *
     * @param code
     */
    public void logFailCode(int code) {
        // Local codes -3, -4 and -5 log fixed texts, with -5 at debug level. NO_LOGIN logs the
        // server's own msg, and every other code logs its number.
        switch (code) {
        case NO_NETWORK:
            UCLog.warn(CLASS_NAME, "logFailCode", "没有网络");
            break;
        case NO_INIT:
            UCLog.warn(CLASS_NAME, "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
            break;
        case NO_RESPONSE:
            UCLog.debug(CLASS_NAME, "logFailCode", "没有响应");
            break;
        default:
            if (code == NO_LOGIN) {
                UCLog.warn(CLASS_NAME, "logFailCode", _msg);
            } else {
                UCLog.warn(CLASS_NAME, "logFailCode", "失败的SdkServer响应, 错误码=" + code);
            }
            break;
        }
    }

    public boolean isDegradation() {
        // True only for codes 508 and 509, which the static isDegradation's comment ties to
        // failures caused by a degradation policy.
        if (_code == 508
                || _code == 509) {
            return true;
        }

        return false;
    }

    /** 获取sdk服务名称, 只有使用Sdk方法时候才有对应的服务名 **/
    public String getService() {
        return this._service;
    }

    /**
     * 获取data的jsonobject
     */
    @Deprecated
    public JSONObject getDataJson() {
        // A JSONObject is returned as it is. String and Gson JsonObject data are reparsed through
        // JsonUtil.from into a new object, and other types, such as a JSONArray, give null.
        if (this._data == null) {
            return null;
        }

        if (this._data instanceof JSONObject) {
            return (JSONObject) this._data;
        } else if (this._data instanceof String) {
            return JsonUtil.from((String) this._data);
        } else if (this._data instanceof JsonObject) {
            return JsonUtil.from(this._data.toString());
        } else {
            return null;
        }
    }

    public boolean isSuccess() {
        return this._success;
    }

    public boolean isSdkServerProtocolResponse() {
        // -1是标识未请求到任何数据的状态, 不是有效的sdkserver的返回
        return !(_code < SUCCESS);
    }

    public String getMsg() {
        return this._msg;
    }

    public void setMsg(String msg) {
        _msg = msg;
    }
    
    public long getId() {
        return _id;
    }

    public int getCode() {
        return _code;
    }

    @Override
    public String toString() {
        // Includes the full data payload, so the logged text can be large.
        StringBuffer info = new StringBuffer();
        info.append("SdkResponse{");
        info.append("_id=");
        info.append(_id);
        info.append(", _msg='");
        info.append(_msg);
        info.append('\'');
        info.append(", _success=");
        info.append(_success);
        info.append(", _code=");
        info.append(_code);
        info.append(", _data=");
        info.append(_data);
        info.append(", _service='");
        info.append(_service);
        info.append('\'');
        info.append(", _stateJson='");
        info.append(_stateJson);
        info.append('\'');
        info.append(", _responsePolicy=");
        info.append(_responsePolicy);
        info.append('}');
        return info.toString();
    }

    /**
     * 获取请求失败的返回值
     *
     * @param msg
     * @return
     */
    public static SdkResponse getErrorReponse(String msg) {
        // Has the same result as getErrorReponseWithMsg: success false, code FAIL (-1), no data.
        SdkResponse response = new SdkResponse(false, FAIL, msg, null);
        return response;
    }

    public static SdkResponse getErrorReponse(int code, String msg) {
        SdkResponse response = new SdkResponse(false, code, msg, null);
        return response;
    }

    public static SdkResponse getSuccessResponse(String data, String msg) {
        // The data string is parsed once here and stored as a JSONObject, so getDataJson later
        // returns it directly.
        SdkResponse response = new SdkResponse(true, SUCCESS, msg, JsonUtil.from(data));
        return response;
    }

    public static SdkResponse getErrorReponseWithService(String service) {
        // The cast selects the JSON-string constructor, and its null path gives code -3 or -5 and
        // logs the failure.
        SdkResponse response = new SdkResponse(service, (String) null);
        return response;
    }

    /** 获取一个sdk请求失败响应 **/
    public static SdkResponse getErrorReponseWithMsg(String msg) {
        SdkResponse response = new SdkResponse(false, FAIL, msg, null);
        return response;
    }

    public JSONObject toJSONObject(){
        JSONObject json = new JSONObject();
        try {
            // Data goes through getDataJson, so data that is not an object becomes null.
            // org.json's put with a null value removes the key, so data is then left out.
            json.put("success", _success);
            json.put(ResponseKey.DATA,getDataJson());
            json.put(ResponseKey.MSG,_msg);
            json.put(ResponseKey.CODE,_code);
            if (_stateJson != null){
                // The state node is stored as its JSON text, not as a nested object.
                json.put(ResponseKey.STATE,_stateJson);
            }

        } catch (JSONException e) {
            // On error the partly filled object is still returned.
            UCLog.error(CLASS_NAME, "toJSONObject", "", e, 2, "");
        }
        return json;
    }

    /**
     * 是否降级策略带来的请求失败
     *
     * @param sdkResponse
     * @return
     */
    public static boolean isDegradation(SdkResponse sdkResponse) {
        // Null-safe wrapper: a null response counts as not degraded.
        if (sdkResponse != null && sdkResponse.isDegradation()) {
            return true;
        }

        return false;
    }

    /**
     * Null-safe wrapper: a null response counts as a failure.
     */
    public static boolean isSuccess(SdkResponse sdkResponse) {
        if (sdkResponse != null && sdkResponse.isSuccess()) {
            return true;
        }
        return false;
    }

    public ResponsePolicy responsePolicy() {
        return this._responsePolicy;
    }
}
