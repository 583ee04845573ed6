// Stand-in for WindVane's android.taobao.windvane.jsbridge.WVResult (not served by any registry):
// the JSON a bridge call returns to the page, {"ret":"HY_SUCCESS", ...data}.
package android.taobao.windvane.jsbridge;

import com.alibaba.fastjson.JSONObject;

public class WVResult {
    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";

    private final JSONObject json = new JSONObject(true);

    public WVResult() {
        setResult(SUCCESS);
    }

    public WVResult(String result) {
        setResult(result);
    }

    public void setResult(String result) {
        json.put("ret", result);
    }

    public void addData(String key, Object value) {
        json.put(key, value);
    }

    public String toJsonString() {
        return json.toJSONString();
    }
}
