// Stand-in for the mtop SDK's mtopsdk.mtop.domain.MtopResponse (not served by any registry): the
// gateway's reply. The body is JSON {"api":..,"v":..,"ret":["CODE::message"],"data":{..}}; the
// part of ret[0] before "::" is the ret code, and "SUCCESS" means the API call succeeded.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MtopResponse {
    public static final String SUCCESS = "SUCCESS";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private int responseCode;
    private byte[] bytedata;
    private JSONObject dataJsonObject;

    public MtopResponse() {
    }

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    /** The reply's "data" object; null when the body had none. */
    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }

    /** Reads api, v, ret and data from the body; a body that is not such JSON throws. */
    public void parseJsonByte() throws Exception {
        JSONObject json = new JSONObject(new String(bytedata, StandardCharsets.UTF_8));
        if (json.has("api")) {
            api = json.getString("api");
        }
        if (json.has("v")) {
            v = json.getString("v");
        }
        JSONArray ret = json.getJSONArray("ret");
        String first = ret.length() > 0 ? ret.getString(0) : "";
        int split = first.indexOf("::");
        retCode = split < 0 ? first : first.substring(0, split);
        retMsg = split < 0 ? "" : first.substring(split + 2);
        dataJsonObject = json.optJSONObject("data");
    }
}
