package com.brivovia.pre.lib.network.domain;

/**
 * 回调
 */
public interface IRemoteBaseListener extends NetworkListener {

    /**
     * 请求成功回调
     */
    public void onSuccess(int requestType, SdkNetworkResponse data, Object reqContext);

    /**
     * 请求错误回调（非系统错误）
     */
    public void onError(int requestType, SdkNetworkResponse data, Object reqContext);

    /**
     * 系统错误回调：无网络、网络错误、超时、API或IP被锁定等
     */
    public void onSystemError(int requestType, SdkNetworkResponse response, Object reqContext);
}
