/*
 * Fetches upload credentials in two steps. A GET with the app id and secret returns a service
 * token, which is cached in mServToken and reused until ServToken reports it expired. The token
 * then goes into the URL of a JSON POST carrying appId, duration and, for the path form, resList,
 * and the response body is parsed into a ServAuth. Every request in these flows goes through
 * syncRequest and blocks the calling thread. Failure at any step yields null.
 */
package com.r2.diablo.arch.component.oss.client.sts;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkOSSServiceImpl extends SdkOSSService {
    /**
     * 15 * 60 = 900, sent as the "duration" field of each apply request.
     */
    public static final int DURATION = 15 * 60;
    private ServToken mServToken;

    public SdkOSSServiceImpl() {

    }

    @Override
    public ServAuth requestAuthCredential(String appId, String appSerect) {
        // A failed token request stores null, so the next call tries again.
        if (mServToken == null || mServToken.isTokenExpires()) {
            mServToken = requestToken(appId, appSerect);
        }

        if (mServToken != null) {
            return requestAuthData(appId, mServToken.getToken(), DURATION);
        }

        return null;
    }

    @Override
    public ServAuth requestAuthCredentialByPath(String appId, String appSerect, List<String> dirList) {
        if (mServToken == null || mServToken.isTokenExpires()) {
            mServToken = requestToken(appId, appSerect);
        }

        if (mServToken != null) {
            return requestAuthDataByPath(appId, mServToken.getToken(), DURATION, dirList);
        }

        return null;
    }

    private ServAuth requestAuthData(String appId, String token, long duration) {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
            object.put("duration", duration);
        } catch (JSONException e) {
        }
        String params = object.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
        Request request = new Request.Builder().url(getAuthSevice(token)).post(body).build();

        Result ret = syncRequest(request);
        if (ret.success) {
            // Any 2xx body is handed to ServAuth; if it does not parse, the ServAuth has null
            // fields rather than this method returning null.
            return new ServAuth(ret.dataStr);
        }

        return null;
    }

    private ServAuth requestAuthDataByPath(String appId, String token, long duration, List<String> dirList) {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
            object.put("duration", duration);

            JSONArray array = new JSONArray();
            int index = 0;
            // The index puts each directory at its own position in the array, keeping the list
            // order.
            for (String cat : dirList) {
                array.put(index, cat);
                index++;
            }
            object.put("resList", array);
        } catch (JSONException e) {
        }
        String params = object.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
        Request request = new Request.Builder().url(getAuthSeviceByPath(token)).post(body).build();

        Result ret = syncRequest(request);
        if (ret.success) {
            return new ServAuth(ret.dataStr);
        }

        return null;
    }

    private ServToken requestToken(String appId, String appSerect) {
        // No method is set on the builder, so this is a GET.
        Request request = new Request.Builder().url(getTokenSevice(appId, appSerect)).build();

        Result ret = syncRequest(request);
        if (ret.success) {
            return new ServToken(ret.dataStr);
        }

        return null;
    }

    /**
     * Turns each outcome into a Result. A 2xx response with a body gives success with code "0".
     * Any other status gives the HTTP code and message, for example "404". An IOException gives
     * "-1" and the exception message. A new OkHttpClient is made on each call.
     */
    private Result syncRequest(Request request) {
        Result ret = null;
        Call call = new OkHttpClient().newCall(request);

        try {
            Response response = call.execute();
            ResponseBody body;
            if (response.isSuccessful() && (body = response.body()) != null) {
                String data = body.string();
                ret = new Result(true, "0", "success", data);
            }

            if (ret == null) {
                ret = new Result(false, String.valueOf(response.code()), response.message(), null);
            }
        } catch (IOException e) {
            ret = new Result(false, "-1", e.getMessage(), null);
        }
        return ret;
    }

    private void asyncRequest(Request request, final DataCallback<String> callback) {
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onRequestFail("-1", e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reports success for any response that has a body, whatever its status code. When
                // the body is null, neither callback runs.
                ResponseBody body = response.body();
                if (body != null) {
                    String data = body.string();
                    if (callback != null) {
                        callback.onRequestSuccess(data);
                    }
                }
            }
        });
    }

    /**
     * Outcome of one HTTP call. dataStr is set only when success is true.
     */
    public static class Result {
        public final boolean success;
        public final String errorCode;
        public final String errorMsg;
        public final String dataStr;

        public Result(boolean success, String errorCode, String errorMsg, String dataStr) {
            this.success = success;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            this.dataStr = dataStr;
        }
    }

    public interface DataCallback<T> {
        void onRequestSuccess(T data);

        void onRequestFail(String ercode, String msg);
    }
}
