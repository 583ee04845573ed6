/*
 * Holds a flow's result fields and prints them as JSON for logging or hand-off.
 */
package cn.selberix.ieu.rnrp;

import com.alibaba.fastjson.JSONObject;

/** The result handed to {@link OnRNRPStateChangeListener#onFinish}: code, message and data. */
public class RespInfo {
    private String code;
    private String message;
    private String data;

    /**
     * Returns a fresh, empty instance whose fields stay null until they are set.
     */
    public static RespInfo warp() {
        return new RespInfo();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The ordered JSONObject keeps keys in the order they are put, which is code, msg, data;
        // message goes out under the key msg.
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", message);
        json.put("data", data);
        return json.toJSONString();
    }
}
