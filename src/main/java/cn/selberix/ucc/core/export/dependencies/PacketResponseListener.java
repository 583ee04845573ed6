/*
 * Callback reporting a request packet's outcome as a status code and a mutable result holding a
 * success flag and a message.
 */
package cn.selberix.ucc.core.export.dependencies;

import cn.selberix.ucc.core.export.entity.Packet;

public interface PacketResponseListener {

    void onPacketResponse(Packet requestPacket, int statusCode, ResponseResult result);

    @SuppressWarnings("WeakerAccess")
    class ResponseResult {
        public boolean success;
        public String message;
    }
}
