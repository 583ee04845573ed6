/*
 * Request object that wraps a request builder, starts asynchronous calls and reports each final
 * result once to an IRemoteBaseListener through doFinish. A listener must be registered before
 * startRequest, because startRequest only wraps the listener in an SDK proxy when one is set.
 * Cancellation, retry counting and the cached-data flag are instance state that doFinish checks
 * before it calls back. syncRequest reuses the asynchronous path and blocks on a latch that
 * doFinish releases.
 */
package com.brivovia.pre.lib.network.domain;

import android.os.Handler;
import android.util.Log;

import com.brivovia.pre.lib.network.listener.SdkListenerProxyFactory;
import com.brivovia.pre.lib.network.ok.OKStatistics;
import com.brivovia.pre.lib.network.ok.SDKNetworkManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkBusiness extends NetworkRequestBuilder {
    /**
     * retryRequest restarts while retryTime is 0, 1 or 2; the next call, at 3, reports failure
     * instead.
     */
    public static final int MAX_RETRY_TIMES = 3;
    private static final String TAG = "networkBusiness";
    /**
     * Static, so every instance draws the next number from one counter.
     */
    private static AtomicInteger seqGen = new AtomicInteger(0);
    public Class<?> clazz;
    public NetworkListener listener;
    /**
     * Raised after each restart and reset to 0 when the limit is hit.
     */
    public int retryTime = 0;
    public int requestType = 0;
    /**
     * Cleared by startRequest; while true, doFinish drops failures unless isErrorNotifyAfterCache
     * is set.
     */
    public boolean isCached = false;
    /**
     * Stamped before the listener proxy and stats commit; sendStartTime is stamped just before the
     * asynchronous send.
     */
    public long reqStartTime = 0;
    public long sendStartTime = 0;
    /**
     * Handle returned by asyncRequest and used by cancelRequest; null until the first start.
     */
    private ApiID apiID;
    private boolean isCancelled = false;
    private boolean isErrorNotifyAfterCache = false;
    /**
     * Filled by doFinish only while a synchronous request is waiting.
     */
    private SdkNetworkResponse sdkNetworkResponse = null;
    private CountDownLatch syncRequestLatch = null;
    /**
     * The field initializer runs after the super constructor, so the inherited stat is already
     * available to genSeqNo.
     */
    private final String seqNo = genSeqNo();

    public NetworkBusiness(SDKNetworkManager sdkNetworkManager, SdkNetworkRequest networkRequest) {
        super(sdkNetworkManager, networkRequest);
    }

    /**
     * 快速构建 NetworkBusiness
     */
    public static NetworkBusiness build(SDKNetworkManager sdkNetworkManager, SdkNetworkRequest networkRequest) {
        NetworkBusiness networkBusiness = new NetworkBusiness(sdkNetworkManager, networkRequest);
        return networkBusiness;
    }

    /**
     * Null data and no-network, network error, timeout, API-lock or IP-lock results go to
     * onSystemError; any other failure goes to onError.
     */
    private void doErrorCallback(SdkNetworkResponse data, IRemoteBaseListener remoteListener) {
        boolean sysError = false;
        if (null == data || data.isNoNetwork() || data.isNetworkError() || data.isNetworkTimeout() || data.isApiLockedResult()
                || data.isIpLocked())
            sysError = true;
        // Listener exceptions are logged and swallowed, so they never reach the thread that
        // delivered the result.
        try {
            if (sysError && remoteListener instanceof IRemoteBaseListener) {
                IRemoteBaseListener baseListener = (IRemoteBaseListener) remoteListener;
                baseListener.onSystemError(requestType, data, getReqContext());

            } else {
                remoteListener.onError(requestType, data, getReqContext());
            }
        } catch (Throwable e) {
            Log.e(TAG, "listener onError callback error", e);
        }
    }

    /**
     * 产生逻辑层请求流水号
     */
    private String genSeqNo() {
        // With the counter at 6, the result is "SDK7." followed by stat's own sequence number.
        return new StringBuilder(16).append("SDK").append(seqGen.incrementAndGet()).append('.')
                .append(stat.seqNo)
                .toString();
    }

    /**
     * 日志关键信息拼接
     *
     * @param title    标题
     * @param instance 拼接数据
     */
    private String getRequestLogInfo(String title, NetworkBusiness instance) {
        // For example, "title [apiName=a;requestType=0]"; a null instance gives "title []".
        StringBuilder sb = new StringBuilder(32);
        sb.append(title);
        sb.append(" [");
        if (null != instance) {
            sb.append("apiName=").append(instance.sdkNetworkRequest.getApiName());
            sb.append(";");
            sb.append("requestType=").append(instance.getRequestType());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 取消当前请求
     */
    public void cancelRequest() {
        cancelRequest(null);
    }

    /**
     * @param data 网络请求返回接口
     */
    public void doFinish(SdkNetworkResponse data) {
        // The response is stored before countDown, so syncRequest reads it once await returns.
        // This happens even for cancelled requests.
        if (null != syncRequestLatch) {
            Log.w(TAG, seqNo + " Release lockDown." + (null != data ? data.getApi() : null));
            sdkNetworkResponse = data;
            syncRequestLatch.countDown();
        }
        // Cancellation stops listener callbacks but not the latch release above.
        if (isCancelled) {
            Log.w(TAG, seqNo + " request is cancelled,don't callback listener.");
            return;
        }
        // Any other NetworkListener type gets nothing from doFinish.
        if (!(listener instanceof IRemoteBaseListener)) {
            Log.e(TAG, seqNo + " listener did't implement IRemoteBaseListener");
            return;
        }
        IRemoteBaseListener remoteListener = (IRemoteBaseListener) listener;
        if ((null == data || !data.isApiSuccess())) {
            // Once cached data has been marked as delivered, a later failure is not reported,
            // unless isErrorNotifyAfterCache is set.
            if (isCached && !isErrorNotifyAfterCache) {
                Log.i(TAG, seqNo + " listener onCached callback,doNothing in doFinish()");
                return;
            }
            doErrorCallback(data, remoteListener);
        } else {
            try {
                remoteListener.onSuccess(requestType, data, getReqContext());
            } catch (Throwable e) {
                Log.e(TAG, seqNo + " listener onSuccess callback error", e);
            }
        }
    }

    /**
     * 获取请求类型，主要用于标识请求，区分回调
     *
     * @return result
     */
    public int getRequestType() {
        return requestType;
    }

    /**
     * 获得重试次数，重试次数最多MAX_RETRY_TIMES，无论重试多少次，对外callback只有成功或者失败一次
     */
    public int getRetryTime() {
        return retryTime;
    }

    /**
     * 获取请求唯一编号.
     */
    public String getSeqNo() {
        return seqNo;
    }

    /**
     * 是否已经取消
     *
     * @return 已经取消返回true
     */
    public boolean isTaskCanceled() {
        return isCancelled;
    }

    /**
     * request注册监听器
     */
    public NetworkBusiness registerListener(IRemoteBaseListener remoteListener) {
        // Must come before startRequest; startRequest only adds a listener proxy when this field
        // is set.
        this.listener = remoteListener;
        return this;
    }
    /**
     * 开始重试请求，可以是定时器中断后为了保证请求调用，重新请求一次
     */
    public void retryRequest() {
        retryRequest(null);
    }

    /**
     * 启动请求
     */
    public void startRequest() {
        startRequest(0, null);
    }

    /**
     * 同步请求.
     */
    public SdkNetworkResponse syncRequest() {
        // Each call gets a fresh latch. A no-op listener is installed so that startRequest still
        // adds a listener proxy.
        syncRequestLatch = new CountDownLatch(1);
        if (null == listener) {
            listener = new IRemoteBaseListener() {
                @Override
                public void onSuccess(int requestType, SdkNetworkResponse data, Object reqContext) {
                }

                @Override
                public void onError(int requestType, SdkNetworkResponse data, Object reqContext) {
                }

                @Override
                public void onSystemError(int requestType, SdkNetworkResponse response, Object reqContext) {
                }
            };
        }
        this.startRequest();
        // 等待超时时间（秒）由请求配置决定
        try {
            // Waits getTimeout() seconds. On timeout the call is cancelled, so a late doFinish
            // skips the listener.
            if (!syncRequestLatch.await(sdkNetworkRequest.getTimeout(), TimeUnit.SECONDS)) {
                Log.w(TAG, seqNo + " syncRequest timeout . apiKey="
                        + (null != sdkNetworkRequest ? sdkNetworkRequest.getApiName() : ""));
                cancelRequest();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, seqNo + " SyncRequest InterruptedException. apiKey="
                    + (null != sdkNetworkRequest ? sdkNetworkRequest.getApiName() : ""));
        }
        // No response arrived, through timeout or interruption, so a timeout response is built
        // with status and ret codes of -8.
        if (null == sdkNetworkResponse) {
            sdkNetworkResponse = new SdkNetworkResponse(sdkNetworkRequest.getApiName(),
                    "ANDROID_SYS_APICALL_ASYNC_TIMEOUT",
                    "异步调用超时");
            stat.topRetCode = sdkNetworkResponse.getRetCode();

            stat.statusCode = -8;
            stat.retCode = -8;
            sdkNetworkResponse.setOkStat(stat);
        }
        return sdkNetworkResponse;
    }

    @Override
    public NetworkBusiness handler(Handler handler) {
        // Each override only narrows the return type for chaining; the cast succeeds only if the
        // builder method returns a NetworkBusiness.
        return (NetworkBusiness) super.handler(handler);
    }

    @Override
    public NetworkBusiness headers(Map<String, String> map) {
        return (NetworkBusiness) super.headers(map);
    }

    /**
     * 设置请求协议
     */
    @Override
    public NetworkBusiness protocol(ProtocolEnum protocolEnum) {
        return (NetworkBusiness) super.protocol(protocolEnum);
    }

    @Override
    public NetworkBusiness reqContext(Object reqContext) {
        return (NetworkBusiness) super.reqContext(reqContext);
    }

    @Override
    public NetworkBusiness reqMethod(MethodEnum methodEnum) {
        return (NetworkBusiness) super.reqMethod(methodEnum);
    }

    @Override
    public NetworkBusiness retryTime(int retryTime) {
        return (NetworkBusiness) super.retryTime(retryTime);
    }

    @Override
    public NetworkBusiness setConnectionTimeoutMilliSecond(int connectionTimeoutMillis) {
        return (NetworkBusiness) super.setConnectionTimeoutMilliSecond(connectionTimeoutMillis);
    }

    @Override
    public NetworkBusiness setSocketTimeoutMilliSecond(int socketTimeoutMillis) {
        return (NetworkBusiness) super.setSocketTimeoutMilliSecond(socketTimeoutMillis);
    }

    /**
     * 开始请求
     */
    public void startRequest(int requestType, Class<?> clazz) {
        // With no request, nothing starts and apiID keeps its previous value.
        if (null == sdkNetworkRequest) {
            Log.e(TAG, "Request is null!");
            return;
        }
        reqStartTime = System.currentTimeMillis();
        // Flags are cleared so a restarted or retried request can call back again.
        isCancelled = false;
        isCached = false;
        this.clazz = clazz;
        this.requestType = requestType;
        if (null != listener)
            super.addListener(SdkListenerProxyFactory.getSdkListenerProxy(this, listener));
        // Statistics are committed before sendStartTime, so send time excludes this step.
        commitStatData(false);
        sendStartTime = System.currentTimeMillis();
        apiID = super.asyncRequest();
    }

    public void startRequest(Class<?> clazz) {
        startRequest(0, clazz);
    }

    /**
     * 取消当前请求
     */
    public void cancelRequest(String info) {
        // Set even when no call has started, so a later doFinish skips the listener. cancelApiCall
        // failures are printed and ignored.
        isCancelled = true;
        if (null != apiID) {
            try {
                apiID.cancelApiCall();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 重试请求
     */
    public void retryRequest(String info) {
        // Trace: three calls restart the request, taking retryTime to 3. The fourth call resets it
        // to 0 and calls doFinish(null), which is a system error.
        if (retryTime >= MAX_RETRY_TIMES) {
            retryTime = 0; // 重置重试次数
            doFinish(null); // 对外只通知一次结果
            return;
        }
        // Cancels the running call through apiID first; startRequest then clears isCancelled so
        // the new call can report.
        cancelRequest(info);
        startRequest(requestType, clazz);
        retryTime++;
    }

}
