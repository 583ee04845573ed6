package com.brivovia.pre.lib.network;

/**
 * 网络请求拦截器
 *
 */
public interface UpdateFreqInteceptor {

    /**
     * 拦截方法
     *
     * @param freqSeconds 更新请求频率控制
     */
    public void handle(int freqSeconds);

}
