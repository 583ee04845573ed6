/*
 * Handles the established connection. On entry it tells the ReconnectStrategy that the connection
 * succeeded, and while in this state, sends go straight to the channel. An auto-disconnect moves
 * to DISCONNECTED. Kick-off and user disconnect first close the channel, then move to IDLE.
 * Network changes and connect requests are only logged.
 */
package cn.selberix.ucc.core.connect.state;

import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.state.base.ChannelState;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.dependencies.ReconnectStrategy;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.log.LogDelegate;

/**
 * Channel 已经进入稳定通信状态
 */
public class WorkingState extends ChannelState {

    private static final String TAG = "[ucc]WorkingState";
    private final ReconnectStrategy connectListener;

    public WorkingState(StateMachine connection, ReconnectStrategy connectListener) {
        super(ChannelStatus.WORKING, connection);
        this.connectListener = connectListener;
    }

    @Override
    public void sendMessage(Packet message) {
        // This is the only state shown here that actually hands packets to the channel.
        connection.getChannel().send(message);
    }

    @Override
    public void onEnter(Reason reason) {
        connectListener.onConnected();
    }

    @Override
    public void onExit() {

    }

    @Override
    public void handleAutoConnect() {
        LogDelegate.error(TAG, "异常事件 handleAutoConnect()");
    }

    @Override
    public void handleAutoDisconnect() {
        connection.changeStatus(ChannelStatus.DISCONNECTED, Reason.AUTO_DISCONNECT);
    }

    @Override
    public void handleKickOff() {
        // The channel is closed before the status change, so IDLE is entered with no open channel.
        // Auto-disconnect moves to DISCONNECTED without calling close().
        connection.getChannel().close();
        connection.changeStatus(ChannelStatus.IDLE, Reason.KICK_OFF);
    }

    @Override
    public void handleNetConnect() {
        LogDelegate.debug(TAG, "网络连上");
    }

    @Override
    public void handleNetDisconnect() {
        LogDelegate.warn(TAG, "网络断开");
    }

    @Override
    public void handleUserConnect() {
        LogDelegate.warn(TAG, "无效调用 handleUserConnect()");
    }

    @Override
    public void handleUserDisconnect() {
        connection.getChannel().close();
        connection.changeStatus(ChannelStatus.IDLE, Reason.USER_DISCONNECT);
    }
}
