/*
 * Default finish listener: on a non-null finish event it reads the event's response, and makes no
 * other call.
 */
package com.brivovia.pre.lib.network.domain;

/**
 * 网络请求生命周期回调默认实现
 */
public class DefaultNetworkCallBack implements NetworkSdkCallback.NetworkFinishListener {
    @Override
    public void onFinished(NetworkFinishEvent networkFinishEvent, Object reqContext) {
        if (null != networkFinishEvent) {
            SdkNetworkResponse sdkNetworkResponse = networkFinishEvent.getSdkNetworkResponse();
        }
    }
}
