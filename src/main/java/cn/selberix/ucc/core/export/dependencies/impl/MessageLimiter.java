/*
 * Response listener that compares a count against a limit, 200 by default, and records the outcome
 * in the supplied ResponseResult.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import cn.selberix.ucc.core.export.dependencies.PacketResponseListener;
import cn.selberix.ucc.core.export.entity.Packet;

public class MessageLimiter implements PacketResponseListener {

    private static final int DEFAULT_MAX_MESSAGES = 200;

    private final int maxMessages;

    public MessageLimiter(int maxMessages) {
        this.maxMessages = maxMessages;
    }

    public MessageLimiter() {
        this(DEFAULT_MAX_MESSAGES);
    }


    @Override
    public void onPacketResponse(Packet packet, int totalOuterBytes, ResponseResult responding) {
        // The flag is true when totalOuterBytes is at or above maxMessages, for example 200 with
        // the default limit but not 199; only then is a message naming the limit set.
        responding.success = totalOuterBytes >= maxMessages;
        if (responding.success) {
            responding.message = "同时发送消息超过" + maxMessages + "条";
        }
    }
}
