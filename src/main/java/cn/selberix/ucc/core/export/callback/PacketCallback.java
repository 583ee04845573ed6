package cn.selberix.ucc.core.export.callback;

import cn.selberix.ucc.core.export.entity.Packet;

/**
 * UCC 消息收发请求回调
 *
 */
public interface PacketCallback {

    /**
     * 请求成功
     *
     * @param request  请求包
     * @param response 响应包
     */
    void onResponse(Packet request, Packet response);

    /**
     * 请求失败
     *
     * @param request  请求包
     * @param code     错误码
     * @param helpinfo 错误信息
     * @see cn.selberix.ucc.core.export.constants.ResultCodes
     */
    void onFailure(Packet request, int code, String helpinfo);
}
