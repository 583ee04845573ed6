package com.brivovia.pre.lib.network.domain;

/**
 * 标示性接口
 */
public interface NetworkListener {
    //标示性接口，子类实现 IRemoteBaseListener 或者 NetworkSdkCallback.NetworkFinishListener
}
