package com.brivovia.pre.lib.network.domain;

/**
 * 网络业务级别事件
 */
public class NetworkEvent {

}
