package cn.selberix.ucc.core.connect.channel;

import cn.selberix.ucc.core.connect.connectnode.ConnectNode;
import cn.selberix.ucc.core.export.callback.ResultCallback;
import cn.selberix.ucc.core.export.entity.Packet;

/**
 * One channel's wire operations. ConnectingState closes the channel before each retry and learns
 * each connect result through the callback.
 */
public interface Transport {

    /**
     * 将数据用当前 channel 发送出去
     *
     * @param packet 封包
     */
    void send(Packet packet);

    /**
     * 用当前 channel 与目标建立连接
     *
     * @param server {@link ConnectNode} 服务器
     */
    void connect(ConnectNode server, ResultCallback callback);

    /**
     * 关闭当前 channel
     */
    void close();

}
