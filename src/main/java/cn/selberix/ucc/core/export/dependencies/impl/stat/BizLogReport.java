/*
 * Posts batches of JSON log strings to a collector endpoint picked from the alias and the api
 * type. The alias "tech" selects the tech endpoints and any other alias the business ones; the
 * type "real_time" selects the real-time path and any other type the offline one. Each
 * object-shaped string gets an "ac_report_time" field added, the strings are wrapped as {"logs":
 * [...]} and posted, and the outcome is passed to the listener. An exception outside the
 * per-string step is logged and the listener is not called.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.text.TextUtils;

import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.net.NetRequestHelper;

import com.r2.diablo.arch.component.aclog.IAcLogReport;
import com.r2.diablo.arch.component.aclog.IAcLogReportListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BizLogReport implements IAcLogReport {

    public static final String TAG = "BizLogReport";

    public static final String API_BIZ_OFFLINE = "cs/app/log.addOffTimeLog";

    public static final String API_BIZ_REAL_TIME = "cs/app/log.addRealTimeLog";

    public static final String API_TECH_OFFLINE = "cs/app/log.addTechOffTimeLog";

    public static final String API_TECH_REAL_TIME = "cs/app/log.addTechRealTimeLog";

    private final EnvConfig env;
    private final String mAlias;
    private final String mApiType;
    private final String mApiName;

    public BizLogReport(EnvConfig env, String alias) {
        this(env, alias, "offline");
    }

    public BizLogReport(EnvConfig env, String alias, String apiType) {
        this.env = env;
        this.mAlias = alias;
        this.mApiType = apiType;
        this.mApiName = buildApiName(alias, apiType);
    }

    /**
     * For example ("stat", "real_time") gives API_BIZ_REAL_TIME and ("tech", "offline") gives
     * API_TECH_OFFLINE.
     */
    private String buildApiName(String alias, String apiType) {
        if ("tech".equals(alias)) {
            return "real_time".equals(apiType) ? API_TECH_REAL_TIME : API_TECH_OFFLINE;
        } else {
            return "real_time".equals(apiType) ? API_BIZ_REAL_TIME : API_BIZ_OFFLINE;
        }
    }

    public String buildLogTag() {
        // For example alias "stat" with type "real_time" gives "stat_real_time".
        return String.format("%s_%s", mAlias, mApiType);
    }

    @Override
    public void upload(String jsonString, IAcLogReportListener reportListener) {
        List<String> jsonStrings = new ArrayList<>();
        jsonStrings.add(jsonString);
        upload(jsonStrings, reportListener);
    }

    @Override
    public void upload(Collection<String> jsonStrings, final IAcLogReportListener reportListener) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (String jsonString : jsonStrings) {
                try {
                    // Only a shape check, not a parse; a string that fails it is still sent,
                    // unchanged.
                    if (!TextUtils.isEmpty(jsonString) && jsonString.startsWith("{") && jsonString.contains(":") && jsonString.endsWith("}")) {
                        StringBuilder sb = new StringBuilder(jsonString);
                        // Drops the closing brace, appends the field and closes again, so
                        // {"a":"1"} becomes {"a":"1","ac_report_time":"<current millis>"}, with
                        // the time quoted as a string.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append(String.format(",\"%s\":\"%s\"}", "ac_report_time", System.currentTimeMillis()));
                        jsonString = sb.toString();
                    }
                } catch (Throwable tr) {
                    LogDelegate.errorWithThrowable(TAG, tr.getMessage(), tr);
                }
                // Each log is added as a JSON string element, not as a nested object.
                jsonArray.put(jsonString);
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("logs", jsonArray);

            String url;
            // DAILY and PRE each have their own host, and any other env type uses the default
            // host; the path and query are built the same way for all three.
            switch (env.envType) {
                case DAILY:
                    url = "http://dev.collector.example/" + mApiName + "?appId=" + env.appId + "&ver=1.0";
                    break;
                case PRE:
                    url = "https://pre.collector.example/" + mApiName + "?appId=" + env.appId + "&ver=1.0";
                    break;
                default:
                    url = "https://collector.example/" + mApiName + "?appId=" + env.appId + "&ver=1.0";
                    break;
            }
            // The setting "ucc.collector" points the upload at another collector (a local one in runs
            // and tests).
            String collector = System.getProperty("ucc.collector");
            if (collector != null) {
                // Only the host part changes; the api path and appId query are built as above.
                url = collector + "/" + mApiName + "?appId=" + env.appId + "&ver=1.0";
            }
            NetRequestHelper.getInstance2().postJson(env.application,
                    url, requestJson,
                    new DataCallback2<JSONObject>() {
                        @Override
                        public void onData2(JSONObject jsonObject) {
                            LogDelegate.debug(TAG, "BizLogReport %s onSuccess: %s", buildLogTag(), jsonObject);
                            // A null listener is allowed; the result is then only logged.
                            if (reportListener != null) {
                                reportListener.onUploadSuccess();
                            }
                        }

                        @Override
                        public void onError2(int i, String s, Object... objects) {
                            LogDelegate.debug(TAG, "BizLogReport %s onFailure %s, %s", buildLogTag(), i, s);
                            if (reportListener != null) {
                                // The error text s becomes the exception message handed to the
                                // listener.
                                reportListener.onUploadFailed(new Exception(s));
                            }
                        }
                    });

        } catch (Throwable tr) {
            LogDelegate.errorWithThrowable(TAG, tr.getMessage(), tr);
        }
    }
}
