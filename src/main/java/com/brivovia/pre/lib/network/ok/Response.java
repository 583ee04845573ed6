/*
 * Turns a server JSON envelope of the form {"state":{...},"data":{...}} into a Response, and
 * substitutes local ResponseState codes when the body is empty or has no "state". The from
 * factories choose the final code, and the four-argument one also attaches a ResponsePolicy. The
 * data object is kept as raw JSON and deserialized on demand by get, either whole or for one key.
 * The make* factories build error responses without any JSON.
 */
package com.brivovia.pre.lib.network.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivovia.pre.lib.json.GsonUtil;
import com.brivovia.pre.utils.base.Check;
import com.brivovia.pre.utils.net.NetWorkUtil;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Response implements Serializable {
    /**
     * Mirrors the "state" object; until it is overwritten, code is 0, which is not SUCCESS, and
     * msg is a generic network-error text.
     */
    public static class State {

        @SerializedName("code")
        @Expose
        public int code = 0;

        @SerializedName("subCode")
        @Expose
        public String subCode;

        @SerializedName("msg")
        @Expose
        public String msg = "网络异常";

        @SerializedName("updateFreq")
        @Expose
        public String updateFreq;
    }

    /**
     * toResponse never copies "id", so every response built here keeps -1.
     */
    @SerializedName("id")
    @Expose
    private long id = -1;

    @SerializedName("state")
    @Expose
    private Response.State state = new State();

    @SerializedName("data")
    @Expose
    private JsonObject data;

    /**
     * Changed only by the four-argument from.
     */
    private ResponsePolicy responsePolicy = ResponsePolicy.DEFAULT;

    public int code() {
        return state.code;
    }

    public JsonObject data() {
        return data;
    }

    /**
     * Null-safe static form of isDegradation: true for 508 or 509, but not for 507.
     */
    public static boolean degradation(Response rs) {
        if (rs != null) {
            return rs.code() == ResponseState.HTTP_API_IGNORE
                    || rs.code() == ResponseState.HTTP_IP_IGNORE;
        }
        return false;
    }

    /**
     * With no usable JSON the code becomes NO_NETWORK, or REQUEST_BLOCK (-7) when the network is
     * up; JSON without "state" gives NO_RESPONSE (-5) instead. For example, an empty string while
     * online goes -5, then -7.
     */
    public static Response from(String msg, String json) {
        Response rs;
        JsonObject jsonObject = toJsonObject(json);
        if (jsonObject == null) {
            rs = new Response();
            rs.onEmptyJson(msg);
            if (rs.code() != ResponseState.NO_NETWORK) {
                rs.state.code = ResponseState.REQUEST_BLOCK;
            }
        } else {
            rs = toResponse(jsonObject);
            if (rs == null) {
                rs = new Response();
                rs.onEmptyJson(msg);
            }
        }
        return rs;
    }

    /**
     * Whatever the JSON holds, the caller's code replaces the parsed state code, while the parsed
     * msg, subCode and data are kept.
     */
    public static Response from(String msg, int code, ResponsePolicy policy, String json) {
        Response rs;
        JsonObject jsonObject = toJsonObject(json);
        if (jsonObject == null) {
            rs = new Response();
            rs.onEmptyJson(msg);
        } else {
            rs = toResponse(jsonObject);
            if (rs == null) {
                rs = new Response();
                rs.onEmptyJson(msg);
            }
        }
        rs.setResponsePolicy(policy);
        rs.state.code = code;
        return rs;
    }

    public <T> T get(Class<T> t) {
        if (t == null) return null;
        return get(null, (Type) t);
    }

    /**
     * Returns null for a missing key, null data or a Gson failure; data is null only on responses
     * that did not come through toResponse.
     */
    public <T> T get(String jsonKey, Type t) {
        if (t == null) {
            Check.d(false, "The parameter t cannot be null.");
            return null;
        }

        if (data == null) {
            Check.d(false, "Do not call get method when success method return false");
            return null;
        }

        try {
            if (jsonKey != null && !jsonKey.isEmpty()) {
                JsonElement prop = data.get(jsonKey);
                if (prop == null) return null;
                return GsonUtil.gson().fromJson(prop, t);
            } else {
                // With no key, the whole data object is mapped onto t.
                return GsonUtil.gson().fromJson(data, t);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JsonObject getDataJson() {
        return data == null ? null : data;
    }

    public ResponsePolicy getResponsePolicy() {
        return responsePolicy;
    }

    public long id() {
        return id;
    }

    public boolean isDegradation() {
        int code = code();
        return code == ResponseState.HTTP_API_IGNORE
                || code == ResponseState.HTTP_IP_IGNORE;
    }

    public String msg() {
        return state.msg;
    }

    /**
     * Network availability alone decides between -3 and -5.
     */
    private void onEmptyJson(String msg) {
        if (!NetWorkUtil.isNetworkAvailable()) {
            state.code = ResponseState.NO_NETWORK;
        } else {
            state.code = ResponseState.NO_RESPONSE;
        }
    }

    private void setResponsePolicy(ResponsePolicy responsePolicy) {
        this.responsePolicy = responsePolicy;
    }

    /**
     * Serializes only the state, never data.
     */
    public String stateJson() {
        return GsonUtil.toJson(state);
    }

    /**
     * Only code 1 counts, so the default code 0 is a failure.
     */
    public boolean success() {
        return state.code == ResponseState.SUCCESS;
    }

    @Override
    public String toString() {
        return "Response{" +
                "id=" + id +
                ", state=" + state +
                ", data=" + data +
                ", responsePolicy=" + responsePolicy +
                '}';
    }


    private static JsonObject toJsonObject(String json) {
        JsonObject jsonObject = null;
        // Null or empty input skips Gson and makes the callers take the empty-JSON path.
        if (json == null || json.isEmpty()) {
            return null;
        }
        jsonObject = GsonUtil.toJsonObject(json);
        return jsonObject;
    }

    private static Response toResponse(JsonObject jsonObject) {
        Check.d(jsonObject != null);

        JsonElement prop;
        prop = jsonObject.get("state");
        // A missing "state" returns null, which sends from to onEmptyJson.
        if (prop == null) return null;

        Response rs = new Response();
        Response.State state = GsonUtil.fromJson(prop, State.class);
        // A state that deserializes to null, for example a JSON null, becomes a default State with
        // code 0.
        if (state != null) rs.state = state;
        else rs.state = new Response.State();

        prop = jsonObject.get("data");
        // A missing, array or primitive "data" becomes an empty object, so parsed responses never
        // hold null data.
        if (prop != null && prop.isJsonObject()) {
            try {
                rs.data = prop.getAsJsonObject();
            } catch (Exception e) {
                rs.data = new JsonObject();
            }
        } else {
            rs.data = new JsonObject();
        }
        return rs;
    }

    public static Response makeCancel(String err) {
        Response rs = new Response();
        // Cancellation is code -11 with the caller's message.
        rs.state.code = ResponseState.ERR_CANCEL;
        rs.state.msg = err;
        return rs;
    }

    public static Response makeCancel() {
        return makeCancel("取消操作");
    }

    public static Response makeNetworkError(String err) {
        Response rs = new Response();
        rs.state.code = ResponseState.ERR_CANCEL;
        rs.state.msg = err;
        return rs;
    }

    public static Response makeNetworkTimeout(String err) {
        Response rs = new Response();
        // A timeout is reported with the same NO_RESPONSE code that onEmptyJson uses.
        rs.state.code = ResponseState.NO_RESPONSE;
        rs.state.msg = err;
        return rs;
    }

    public static Response makeNoNetwork(String err) {
        Response rs = new Response();
        rs.state.code = ResponseState.NO_NETWORK;
        rs.state.msg = err;
        return rs;
    }

    /**
     * Null-safe: a null response counts as failure.
     */
    public static boolean success(Response rs) {
        return rs != null && rs.success();
    }
}
