/*
 * Posts JSON to a URL on a background thread and reports the parsed reply through a DataCallback2.
 * The caller's data is wrapped in an envelope with a random id, fixed client version strings and
 * device details read from Build and NetworkUtils. The enum singleton makes all callers share one
 * instance, so every post goes through the same single-thread executor and requests run one at a
 * time in submission order. Callbacks are invoked on that executor thread, not on the caller's
 * thread.
 */
package cn.selberix.ucc.tools.net;

import android.app.Application;
import android.os.Build;

import cn.selberix.ucc.ResourceIds;
import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.core.export.dependencies.impl.stat.NetworkUtils;
import cn.selberix.ucc.tools.log.LogDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestHelper {

    private static final String TAG = "NetRequestHelper";
    /**
     * One worker thread: a slow request, with up to 30 s to connect plus 30 s per read, delays
     * every request queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The JVM creates the enum constant once, so getInstance always returns the same
     * NetRequestHelper.
     */
    public enum SingletonEnum {
        SINGLETON;

        private final NetRequestHelper instance;

        SingletonEnum() {
            instance = new NetRequestHelper();
        }

        public NetRequestHelper getInstance() {
            return instance;
        }
    }

    /**
     * Keys reused when building the client object in buildPayload.
     */
    public static final String KEY_OS = "os";
    
    public static final String KEY_EX = "ex";
    public static final String KEY_IM_VER = "im_ver";

    /**
     * 获取硬件信息
     */
    public static String getHardwareName() {
        String hardWare = android.os.Build.HARDWARE;
        // When HARDWARE is "qcom" the BOARD value is reported instead; any other value is returned
        // unchanged.
        if ("qcom".equals(hardWare)) {
            hardWare = android.os.Build.BOARD;
        }
        return hardWare;
    }

    public static NetRequestHelper getInstance2() {
        return SingletonEnum.SINGLETON.getInstance();
    }

    /**
     * Builds {"id": uuid, "client": {os, ve, fr, ex: {im_ver, brand, model, cpu, os_ver, apiLevel,
     * network}}, "data": data}; a fresh UUID per call makes each body differ even for identical
     * data.
     */
    private JSONObject buildPayload(Application application, JSONObject data) throws JSONException {

        JSONObject payLoad = new JSONObject();
        payLoad.put("id", UUID.randomUUID().toString());

        JSONObject client = new JSONObject();
        client.put(KEY_OS, "android");
        client.put("ve", "1.0.0");
        client.put("fr", "android2.1");

        JSONObject ex = new JSONObject();
        ex.put(KEY_IM_VER, "1.0");
        ex.put("brand", Build.BRAND);
        ex.put("model", Build.MODEL);
        ex.put("cpu", getHardwareName());
        ex.put("os_ver", Build.VERSION.RELEASE);
        ex.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        // Network type is read at build time, so it reflects the connection when the request runs
        // on the executor.
        ex.put("network", NetworkUtils.getNetworkType(application).getName());
        client.put(KEY_EX, ex);

        payLoad.put("client", client);
        payLoad.put("data", data);
        return payLoad;
    }

    /**
     * Returns at once; the request runs later on the executor. Every outcome, including failures,
     * is reported through onData2 or onError2, and a null callback means results are discarded.
     */
    public void postJson(final Application application,
                         final String url,
                         final JSONObject requestData,
                         final DataCallback2<JSONObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream ou = null;
                InputStream is = null;
                HttpURLConnection connection = null;
                try {
                    URL httpURL = new URL(url);
                    connection = (HttpURLConnection) httpURL.openConnection();
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestMethod("POST");
                    // The body is built before connecting so its byte length can be sent as
                    // Content-Length, e.g. a 512-byte body sends "512".
                    byte[] payload = buildRequestBody(NetRequestHelper.this, application, requestData).toString().getBytes();
                    connection.setRequestProperty("Content-Length", payload.length + "");

                    connection.connect();
                    ou = connection.getOutputStream();
                    ou.write(payload, 0, payload.length);
                    ou.flush();
                    // Only status 200 is read; any other status, including other 2xx codes, is
                    // reported as error 6000 with the net_200_code string.
                    if (connection.getResponseCode() == 200) {
                        ByteArrayOutputStream postStream = new ByteArrayOutputStream();
                        is = connection.getInputStream();
                        byte[] daemonDataByte = new byte[8 * 1024];
                        int size = 0;
                        // Reads in 8 KiB chunks until read returns -1, so the whole body is
                        // collected before parsing.
                        while ((size = is.read(daemonDataByte)) != -1) {
                            postStream.write(daemonDataByte, 0, size);
                        }
                        String resposneData = new String(postStream.toByteArray(), Charset.forName("UTF-8"));
                        // A body that is not a JSON object throws JSONException, handled by the
                        // catch below as error 6000.
                        JSONObject body = new JSONObject(resposneData);

                        JSONObject state = body.optJSONObject("state");
                        // A missing or non-object "state" is reported as 6000 with the
                        // parse_key_state_fail string; the return still runs the finally block.
                        if (state == null) {
                            if (callback != null) {
                                callback.onError2(6000, application.getString(ResourceIds.StringIds.parse_key_state_fail));
                            }
                            return;
                        }

                        // optInt gives 0 when "code" is absent, so that case takes the error
                        // branch with code 0; only 2000000 leads to onData2, whose data is null
                        // when "data" is absent or not an object.
                        if (state.optInt("code") == 2000000) {
                            JSONObject data = body.optJSONObject("data");
                            if (callback != null) {
                                callback.onData2(data);
                            }
                        } else {
                            if (callback != null) {
                                // The message comes from the top-level "msg", not from "state";
                                // optString yields an empty string when it is absent.
                                callback.onError2(state.optInt("code"), body.optString("msg"));
                            }
                        }

                    } else if (callback != null) {
                        callback.onError2(6000, application.getString(ResourceIds.StringIds.net_200_code));
                    }
                } catch (Throwable e) {
                    LogDelegate.errorWithThrowable("NetRequestHelper", e.getMessage(), e);
                    if (callback != null) {
                        callback.onError2(6000, e.getMessage());
                    }
                } finally {
                    // Runs on every path, including the early return, so the connection and both
                    // streams are released.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (ou != null) {
                        try {
                            ou.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Static entry point to the private buildPayload of the given instance.
     */
    public static JSONObject buildRequestBody(NetRequestHelper netRequestHelper, Application application, JSONObject data) throws JSONException {
        return netRequestHelper.buildPayload(application, data);
    }
}
