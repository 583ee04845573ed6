/*
 * Events that every connection state must handle: sending a packet, and connect or disconnect
 * notices from the user, the network, automatic triggers and kick-off. Each ChannelState reacts
 * according to its status.
 */
package cn.selberix.ucc.core.connect.state.event;

import cn.selberix.ucc.core.export.entity.Packet;

public interface StateListener {

    /**
     * 发送消息
     */
    void sendMessage(Packet message);

    void handleAutoConnect();

    /**
     * 被动断开
     */
    void handleAutoDisconnect();


    /**
     * 用户被踢
     */
    void handleKickOff();

    /**
     * 网络连接
     */
    void handleNetConnect();


    /**
     * 网络断开
     */
    void handleNetDisconnect();

    void handleUserConnect();

    /**
     * 用户断开
     */
    void handleUserDisconnect();
}
