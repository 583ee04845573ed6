package com.brivovia.pre.lib.network.domain;

import com.brivovia.pre.lib.okhttp3.Call;
import com.brivovia.pre.lib.okhttp3.Response;

/**
 * 网络请求返回回调
 */
public interface NetworkCallback {
    /**
     * 网络请求取消回调
     *
     * @param call 请求实体
     */
    void onCancel(Call call);

    /**
     * 网络请求失败回调
     *
     * @param call      请求实体
     * @param exception 错误具体信息
     */
    void onFailure(Call call, Exception exception);

    /**
     * 网络请求返回成功回调
     *
     * @param call     请求实体
     * @param response 返回数据
     */
    void onResponse(Call call, Response response);
}
