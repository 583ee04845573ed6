package cn.selberix.ucc.api.export;

import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.core.export.listener.connect.ConnectionListener;
import cn.selberix.ucc.core.export.listener.receive.ReceiveListener;

/**
 * Ucc API
 */

public interface UccService {
    /**
     * 主动建立连接
     */
    void connect();

    /**
     * 添加通信成功与否状态变更监听器
     *
     * @param connectStatusListener 监听器
     */
    boolean addConnectListener(ConnectionListener connectStatusListener);

    /**
     * 发送数据包
     *
     * @param packet   发送的数据
     * @param callback 回调
     */
    void sendPacket2(Packet packet, PacketCallback callback);

    /**
     * 响应服务端推送或接收消息的监听器
     *
     * @param topic               消息主题, 不可以为CHANNEL
     * @param onReceiveListener 监听器
     */
    void subscribe(String topic, ReceiveListener onReceiveListener);

    /**
     * 取消监听指定 tag 的消息
     *
     * @param topic 监听的 tag
     */
    void unsubscribe(String topic);

    /**
     * 销毁
     */
    void shutdown();

    /**
     * 主动断开连接
     */
    void disconnect();

    /**
     * 连接状态
     *
     * @return 是否已连接上
     */
    boolean isConnected();

    /**
     * 移除连接状态监听器
     *
     * @param connectStatusListener 监听器
     */
    boolean registerConnectListener(ConnectionListener connectStatusListener);
}
