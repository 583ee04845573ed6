/*
 * Runs one HTTP request, either synchronous or queued, through the client that SDKNetworkManager
 * provides for mInstanceId, and records the start time, domain, byte counts and an outcome code in
 * the optional OKStatistics object. get and post build a Request that carries that stats object,
 * store the new Call in mCall so cancel can abort it, execute it, and return the body bytes or
 * null. No exception escapes get or post: each is turned into a ResponseState code in the stats.
 * The cancel flag is checked just before execution, so cancelling before that point means the
 * request is never sent.
 */
package com.brivovia.pre.lib.network.ok;

import android.text.TextUtils;

import com.brivovia.pre.lib.network.util.StringUtils;
import com.brivovia.pre.lib.okhttp3.Call;
import com.brivovia.pre.lib.okhttp3.Callback;
import com.brivovia.pre.lib.okhttp3.MediaType;
import com.brivovia.pre.lib.okhttp3.Request;
import com.brivovia.pre.lib.okhttp3.RequestBody;
import com.brivovia.pre.lib.okhttp3.ResponseBody;

import java.io.IOException;
import java.net.SocketException;

/**
 * 封装的网络请求控制类
 */
@SuppressWarnings("FieldCanBeLocal")
public class OkRequest {

    /**
     * 媒体文件格式
     */
    public static final String MEDIA_FORMAT = "application/x-www-form-urlencoded";

    private static final String TAG = "OkRequest";

    /**
     * Selects which SDKNetworkManager instance supplies the HTTP client, and is copied into the
     * stats with every recorded outcome.
     */
    private String mInstanceId;

    /**
     * HTTP CALL
     */
    private Call mCall;

    /**
     * HTTP响应码
     */
    private int mHTTPRspCode;

    /**
     * 请求是否被取消
     */
    private boolean mCanceled;

    /**
     * 统计某一次网络请求的流量
     */
    private OKStatistics mStats;

    /**
     * 构造函数
     *
     * @param stats 网络请求统计信息
     */
    public OkRequest(String instanceId, OKStatistics stats) {
        // stats may be null, because every write is guarded by mStats != null; a null stats only
        // turns off recording.
        this.mStats = stats;
        this.mInstanceId = instanceId;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // The flag is set first so that a get or post which has not yet reached its execute step
        // skips it, even when no Call exists yet.
        mCanceled = true;

        if (mCall != null) {
            if (!mCall.isCanceled()) {
                mCall.cancel();
            }

            // Dropping the reference makes a second cancel only set the flag again.
            mCall = null;
        }
    }

    public Call enqueue(Request request, Callback responseCallback) {
        // Unlike get and post, this neither checks mCanceled nor writes stats; the returned Call
        // is the one stored in mCall, so cancel() can abort it.
        mCall = SDKNetworkManager.instance(mInstanceId).getHttpClient().newCall(request);
        mCall.enqueue(responseCallback);
        return mCall;
    }

    /**
     * 同步的GET请求
     *
     * @return 返回响应内容字节流
     */
    public byte[] get(String url) {
        // Stays null for an empty URL, a cancelled request or any exception, so callers cannot
        // tell these cases apart from the return value.
        byte[] buffer = null;

        try {
            // A null or empty URL returns null without touching the stats.
            if (!TextUtils.isEmpty(url)) {
                if (mStats != null) {
                    mStats.startTime = System.currentTimeMillis();
                    mStats.domain = StringUtils.getDomain(url);
                }

                // The chained assignment stores the Call for cancel(), while the local keeps a
                // reference because cancel() sets mCall to null.
                Call call = mCall = SDKNetworkManager.instance(mInstanceId).getHttpClient().newCall(new Request.Builder()
                        .url(url)
                        .stats(mStats)
                        .get()
                        .build());

                // Checked only once; a cancel that arrives during execute is handled by the Call
                // itself and ends up in one of the catch blocks below.
                if (!mCanceled) {
                    com.brivovia.pre.lib.okhttp3.Response response = call.execute();
                    // Any status is stored, including non-2xx, and the body is still read.
                    mHTTPRspCode = response.code();

                    ResponseBody body = response.body();
                    buffer = body.bytes();

                    // 统计流量
                    if (mStats != null) {
                        // The whole body is in memory, so a 2048-byte reply gives revSize 2048.
                        mStats.revSize = buffer.length;
                        mStats.statusCode = mHTTPRspCode;
                        mStats.instanceId = mInstanceId;
                    }

                    body.close();
                } else {
                    // 统计流量
                    if (mStats != null) {
                        // Records 1011 and leaves revSize unset.
                        mStats.statusCode = ResponseState.HTTP_CANCEL;
                        mStats.instanceId = mInstanceId;
                    }
                }
            }
        } catch (SocketException ex) {
            // 统计流量
            if (mStats != null) {
                // SocketException is a subclass of IOException, so it must be caught first to keep
                // its own code, 1012.
                mStats.statusCode = ResponseState.HTTP_SOCKET_ERROR;
                mStats.instanceId = mInstanceId;
            }
        } catch (IOException ex1) {
            // 统计流量
            if (mStats != null) {
                mStats.statusCode = ResponseState.HTTP_REQUEST_ERROR;
                mStats.instanceId = mInstanceId;
            }
        } catch (Throwable e) {
            // 统计流量
            if (mStats != null) {
                // Runtime failures, for example while reading the body, get the same 1013 code as
                // I/O errors.
                mStats.statusCode = ResponseState.HTTP_REQUEST_ERROR;
                mStats.instanceId = mInstanceId;
            }
        }

        return buffer;
    }

    /**
     * 获取HTTP响应码
     * 仅在执行完毕后调用
     *
     * @return Http response code
     */
    public int getHTTPResponseCode() {
        // Stays 0 until a get or post has completed execute.
        return mHTTPRspCode;
    }

    /**
     * 获取统计信息
     *
     * @return 网络状态统计
     */
    public OKStatistics getStatistics() {
        return mStats;
    }

    /**
     * 返回网络请求是否被取消
     *
     * @return 取消标志
     */
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 同步的POST请求
     *
     * @param url  请求地址
     * @param data 请求内容
     * @return 请求响应内容字节流
     */
    public byte[] post(String url, byte[] data) {
        byte[] buffer = null;
        try {
            // The body is built before the URL check and always labelled form-urlencoded, whatever
            // data holds.
            RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIA_FORMAT), data);
            if (!TextUtils.isEmpty(url) && requestBody != null) {
                if (mStats != null) {
                    mStats.startTime = System.currentTimeMillis();
                    mStats.domain = StringUtils.getDomain(url);
                }

                Call call = mCall = SDKNetworkManager.instance(mInstanceId).getHttpClient().newCall(new Request.Builder()
                        .url(url)
                        .stats(mStats)
                        .post(requestBody)
                        .build());

                // Same flow as get: the flag is checked once, then the call executes and the body
                // is read fully.
                if (!mCanceled) {
                    com.brivovia.pre.lib.okhttp3.Response response = call.execute();
                    mHTTPRspCode = response.code();

                    ResponseBody body = response.body();
                    buffer = body.bytes();

                    // 统计流量
                    if (mStats != null) {
                        mStats.revSize = buffer.length;
                        mStats.statusCode = mHTTPRspCode;
                        mStats.instanceId = mInstanceId;
                    }

                    body.close();
                } else {
                    // 统计流量
                    if (mStats != null) {
                        mStats.statusCode = ResponseState.HTTP_CANCEL;
                        mStats.instanceId = mInstanceId;
                    }
                }
                // 统计流量
                if (mStats != null) {
                    // Set after the outcome on both the executed and the cancelled path, so a
                    // 100-byte payload records reqSize 100 even if it was never sent.
                    mStats.reqSize = data.length;
                }
            }
        } catch (SocketException ex) {
            // 统计流量
            if (mStats != null) {
                // Caught before IOException for the same subclass reason as in get.
                mStats.statusCode = ResponseState.HTTP_SOCKET_ERROR;
                mStats.instanceId = mInstanceId;
            }
        } catch (IOException ex1) {
            // 统计流量
            if (mStats != null) {
                mStats.statusCode = ResponseState.HTTP_REQUEST_ERROR;
                mStats.instanceId = mInstanceId;
            }
        } catch (Throwable e) {
            // 统计流量
            if (mStats != null) {
                mStats.statusCode = ResponseState.HTTP_REQUEST_ERROR;
                mStats.instanceId = mInstanceId;
            }
        }
        return buffer;
    }
}
