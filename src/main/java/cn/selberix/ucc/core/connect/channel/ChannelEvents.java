/*
 * Callbacks a channel raises for decoded packets, raw bytes, automatic disconnects and
 * packet-level errors.
 */
package cn.selberix.ucc.core.connect.channel;

import cn.selberix.ucc.core.export.entity.Packet;

public interface ChannelEvents {
    void onPacket(Packet packet);
    void onBytes(byte[] buffer);
    void onAutoDisconnect();
    void onError(Packet packet, int status, String errorString);
}
