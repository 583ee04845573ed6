/*
 * Event carrying the SdkNetworkResponse given to NetworkFinishListener.onFinished. The constructor
 * sets only the response. seqNo is public and stays null until a caller assigns it; toString then
 * prints "null".
 */
package com.brivovia.pre.lib.network.domain;

/**
 * 请求完成事件
 */
public class NetworkFinishEvent extends NetworkEvent {

    public SdkNetworkResponse sdkNetworkResponse;
    /**
     * Not set by the constructor; callers assign it directly.
     */
    public String seqNo;

    public NetworkFinishEvent(SdkNetworkResponse sdkNetworkResponse) {
        this.sdkNetworkResponse = sdkNetworkResponse;
    }

    /**
     * 返回业务返回值
     *
     * @return SdkNetworkResponse
     */
    public SdkNetworkResponse getSdkNetworkResponse() {
        return sdkNetworkResponse;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128).append("FinishEvent [")
                .append("seqNo=").append(seqNo).append(", ")
                .append("sdkNetworkResponse").append(sdkNetworkResponse)
                .append("]");
        return sb.toString();
    }
}
