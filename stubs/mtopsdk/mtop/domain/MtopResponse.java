// Stand-in for the mtop SDK's mtopsdk.mtop.domain.MtopResponse (not served by any registry): the
// gateway's reply. The body is JSON {"api":..,"v":..,"ret":["CODE::message"],"data":{..}}; the
// part of ret[0] before "::" is the ret code, and "SUCCESS" means the API call succeeded.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.util.MtopStatistics;

public class MtopResponse {
    public static final String SUCCESS = "SUCCESS";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private int responseCode;
    private byte[] bytedata;
    private JSONObject dataJsonObject;
    private Map<String, List<String>> headerFields;
    private MtopStatistics mtopStat;

    public MtopResponse() {
    }

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getRetCode() {
        return retCode;
    }

    /** The code the SDK maps the ret code to for users; the ret code itself here. */
    public String getMappingCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetCode(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public MtopStatistics getMtopStat() {
        return mtopStat;
    }

    public void setMtopStat(MtopStatistics mtopStat) {
        this.mtopStat = mtopStat;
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

    @Override
    public String toString() {
        return "MtopResponse[api=" + api + ",v=" + v + ",retCode=" + retCode + ",retMsg=" + retMsg
                + ",responseCode=" + responseCode + "]";
    }
}
