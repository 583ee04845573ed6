package cn.selberix.ucc.core.connect.listener;

import cn.selberix.ucc.core.export.entity.Packet;

/**
 * 封包事件监听接口
 */
public interface PacketListener {
    /** 封包错误  */
    void onError(Packet packet, int code, String errorString);
    /** 收到封包 */
    void onPacket(Packet packet);

}
