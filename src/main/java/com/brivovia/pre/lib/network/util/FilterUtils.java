/*
 * Reports SDK-side failures to the caller: checkFilterManager builds an init-error response when
 * no FilterManager exists, and handleExceptionCallBack runs error-code mapping, then dispatches
 * the finish event with its stats on the request's Handler or, without one, through
 * SdkNetworkExecutorFactory.
 */
package com.brivovia.pre.lib.network.util;

import android.os.Handler;

import com.brivovia.pre.lib.network.domain.NetworkFinishEvent;
import com.brivovia.pre.lib.network.domain.NetworkSdkCallback;
import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkExecutorFactory;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.after.ErrorCodeMappingAfterFilter;
import com.brivovia.pre.lib.network.filter.manager.FilterManager;

public final class FilterUtils {
    /** 响应错误码mapping处理 */
    private final static ErrorCodeMappingAfterFilter errorCodeMappingAfterFilter = new ErrorCodeMappingAfterFilter();

    /** SDK异常抛出 */
    public static void checkFilterManager(FilterManager filterManager, final SdkNetworkContext context) {
        if (filterManager == null) {
            final SdkNetworkResponse sdkNetworkResponse = new SdkNetworkResponse(ErrorConstant.ERRCODE_NETWORKSDK_INIT_ERROR, ErrorConstant.ERRMSG_NETWORKSDK_INIT_ERROR);
            sdkNetworkResponse.setApi(context.sdkNetworkRequest.getApiName());
            // The response must be stored on the context first, since handleExceptionCallBack
            // reads it from there.
            context.sdkNetworkResponse = sdkNetworkResponse;
            handleExceptionCallBack(context);
        }
    }

    /** 处理异常信息回调给用户 */
    public static void handleExceptionCallBack(final SdkNetworkContext networkContext) {
        final SdkNetworkResponse networkResponse = networkContext.sdkNetworkResponse;

        // Nothing is dispatched when there is no response or the listener is not a
        // NetworkFinishListener.
        if (networkResponse != null && networkContext.networkListener instanceof NetworkSdkCallback.NetworkFinishListener) {
            networkResponse.setOkStat(networkContext.stats);
            // The event is built and error-code mapping runs on the calling thread, before the
            // callback is queued.
            final NetworkFinishEvent mEvent = new NetworkFinishEvent(networkResponse);
            mEvent.seqNo = networkContext.seqNo;

            // systemAfterProcess 错误码中间映射  错误信息中间映射
            errorCodeMappingAfterFilter.doAfter(networkContext);

            // 回调用户接口处理。
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // 设置  statusCode
                        networkContext.stats.statusCode = networkResponse.getResponseCode();
                        // Stats are committed before onFinished is called; an exception from
                        // either is caught and printed so it does not reach the Handler or
                        // executor thread.
                        networkContext.stats.onEndAndCommit();
                        ((NetworkSdkCallback.NetworkFinishListener) networkContext.networkListener).onFinished(mEvent, networkContext.property.reqContext);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // 使用异步线程分发异常
            submitCallbackTask(networkContext.property.handler, r, networkContext.seqNo.hashCode());
        }
    }

    public static void submitCallbackTask(Handler handler, Runnable task, int hashCode) {
        // A Handler posts to its own Looper thread; otherwise the executor factory receives the
        // task with the hash code, which handleExceptionCallBack derives from seqNo.
        if (handler != null) {
            handler.post(task);
        } else {
            SdkNetworkExecutorFactory.submitCallbackTask(hashCode, task);
        }
    }
}
