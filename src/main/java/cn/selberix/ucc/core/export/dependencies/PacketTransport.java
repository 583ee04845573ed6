/*
 * Sends a packet tagged with an annotated status code and an error code, returning a long, and
 * separately dispatches a packet.
 */
package cn.selberix.ucc.core.export.dependencies;

import cn.selberix.ucc.core.export.constants.ResultCodes;
import cn.selberix.ucc.core.export.entity.Packet;

public interface PacketTransport {
    /**
     * 发包
     */
    long sendPacket(@ResultCodes.StatusCodes int statusCode, long errorCode, Packet packet);

    /**
     * 分发数据包
     */
    void dispatchPacket(Packet packet);
}
