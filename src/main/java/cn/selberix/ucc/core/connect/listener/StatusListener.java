/*
 * Callback receiving the previous and the new channel status together.
 */
package cn.selberix.ucc.core.connect.listener;

import cn.selberix.ucc.core.connect.state.base.ChannelStatus;

public interface StatusListener {
    void onStatusChanged(ChannelStatus old, ChannelStatus status);
}
