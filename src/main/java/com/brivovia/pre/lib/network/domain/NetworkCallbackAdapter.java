/*
 * Transport callback that turns cancel, failure and response outcomes into an SdkNetworkResponse
 * on the shared SdkNetworkContext. It then runs the filter manager's callback chain on a task
 * submitted with the request's handler. Cancel (code -8) and failure (code -7) both go through
 * onError and produce ANDROID_SYS_NETWORK_ERROR. Any response goes through onFinish and produces
 * SUCCESS with headers and body bytes. Both paths stamp send-end time on the calling thread and
 * callback-start time inside the task.
 */
package com.brivovia.pre.lib.network.domain;

import android.util.Log;

import androidx.annotation.NonNull;

import com.brivovia.pre.lib.network.filter.manager.FilterManager;
import com.brivovia.pre.lib.network.ok.SDKNetworkManager;
import com.brivovia.pre.lib.network.util.FilterUtils;
import com.brivovia.pre.lib.okhttp3.Call;
import com.brivovia.pre.lib.okhttp3.Callback;
import com.brivovia.pre.lib.okhttp3.Protocol;
import com.brivovia.pre.lib.okhttp3.Response;

import java.io.IOException;

/**
 * 请求返回处理派发类
 */
public class NetworkCallbackAdapter implements Callback {
    private static final String TAG = "NetworkCallbackAdapter";
    /**
     * Per-request state; this class writes timing, reqContext, the raw response and the converted
     * response into it.
     */
    private final SdkNetworkContext networkContext;
    /**
     * Taken from the manager's config; stays null when the context or its manager is null.
     */
    private FilterManager filterManager;
    /**
     * Set only when the context's listener is a NetworkFinishListener.
     */
    public NetworkSdkCallback.NetworkFinishListener finishListener;

    public NetworkCallbackAdapter(@NonNull SdkNetworkContext networkContext) {
        this.networkContext = networkContext;
        if (null != networkContext) {
            SDKNetworkManager sdkNetworkManager = networkContext.sdkNetworkManager;
            if (null != sdkNetworkManager) {
                filterManager = sdkNetworkManager.getSdkNetworkConfig().filterManager;
            }
            if (networkContext.networkListener instanceof NetworkSdkCallback.NetworkFinishListener) {
                finishListener = (NetworkSdkCallback.NetworkFinishListener) networkContext.networkListener;
            }
        }
    }

    @Override
    public void onCancel(Call call) {
        // Synthetic response with code -8 for cancellation; no message is set.
        Response response = new Response.Builder()
                .request(call.request())
                .code(-8)
                .protocol(Protocol.HTTP_1_1)
                .build();
        onError(response, networkContext);
    }

    /**
     * Both callers pass the context itself as reqContext.
     */
    public void onError(final Response response, Object reqContext) {
        networkContext.stats.netSendEndTime = System.currentTimeMillis();
        networkContext.property.reqContext = reqContext;
        Runnable callbackTask = new Runnable() {
            @Override
            public void run() {
                try {
                    networkContext.stats.startCallbackTime = System.currentTimeMillis();
                    networkContext.networkResponse = response;
                    // The error code is the same for cancel and failure; only responseCode, -8 or
                    // -7, tells them apart.
                    SdkNetworkResponse sdkNetworkResponse = new SdkNetworkResponse(networkContext.sdkNetworkRequest.getApiName(),
                            "ANDROID_SYS_NETWORK_ERROR", "网络错误");
                    sdkNetworkResponse.setResponseCode(response.code());
                    sdkNetworkResponse.setOkStat(networkContext.stats);
                    networkContext.sdkNetworkResponse = sdkNetworkResponse;
                    filterManager.callback(null, networkContext);
                } catch (Throwable e) {
                    Log.e(TAG, "onFinish failed.", e);
                }
            }
        };
        // Submitted with the request's handler and the hash code of its seqNo.
        FilterUtils.submitCallbackTask(networkContext.property.handler, callbackTask, networkContext.seqNo.hashCode());
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // Failure response with code -7, carrying the exception message.
        Response response = new Response.Builder()
                .request(call.request())
                .code(-7)
                .message(exception.getMessage())
                .protocol(Protocol.HTTP_1_1)
                .build();
        onError(response, networkContext);
    }

    /**
     * 请求成功回调
     *
     * @param response 返回数据
     */
    public void onFinish(final Response response, Object reqContext) {
        networkContext.stats.netSendEndTime = System.currentTimeMillis();
        networkContext.property.reqContext = reqContext;
        Runnable successTask = new Runnable() {
            @Override
            public void run() {
                try {
                    networkContext.stats.startCallbackTime = System.currentTimeMillis();
                    networkContext.networkResponse = response;
                    SdkNetworkResponse sdkNetworkResponse = new SdkNetworkResponse(networkContext.sdkNetworkRequest.getApiName(),
                            "SUCCESS", "");
                    sdkNetworkResponse.setResponseCode(response.code());
                    // Copies every header as a multimap, so repeated header names keep all their
                    // values.
                    sdkNetworkResponse.setHeaderFields(response.headers().toMultimap());
                    // 数据包装.
                    sdkNetworkResponse.setOkStat(networkContext.stats);
                    // 获取结果
                    if (response.body() != null) {
                        // If reading the body fails, the error is logged and the filter chain
                        // still runs, with no body bytes set.
                        try {
                            sdkNetworkResponse.setBytedata(response.body().bytes());
                        } catch (IOException e) {
                            Log.e(TAG, "call getBytes of response.body() error.", e);
                        }
                    }
                    networkContext.sdkNetworkResponse = sdkNetworkResponse;
                    filterManager.callback(null, networkContext);
                } catch (Throwable e) {
                    Log.e(TAG, "onFinish failed.", e);
                }
            }
        };
        FilterUtils.submitCallbackTask(networkContext.property.handler, successTask, networkContext.seqNo.hashCode());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Every HTTP response, whatever its status, takes the SUCCESS path; the status is carried
        // only in responseCode.
        onFinish(response, networkContext);
    }
}
