/*
 * Handles the resting state in which no connection is active or being made. A user connect request
 * starts node dispatching. A send also starts dispatching, but the message itself still fails.
 * Auto-connect, auto-disconnect and kick-off are only logged as errors, and network changes are
 * logged with no action.
 */
package cn.selberix.ucc.core.connect.state;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.state.base.ChannelState;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.connect.state.event.EventCode;
import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.log.LogDelegate;

public class IdleState extends ChannelState {

    private static final String TAG = "[ucc]IdleState";

    public IdleState(StateMachine connection) {
        super(ChannelStatus.IDLE, connection);
    }

    @Override
    public void sendMessage(Packet message) {
        LogDelegate.warn(TAG, "无效调用 handleSendMessage()");
        // The status moves to DISPATCHING first, so the send wakes the connection up, but this
        // message is not queued. It is reported as failed with code 2001 and the "unavailable"
        // text.
        connection.changeStatus(ChannelStatus.DISPATCHING, Reason.USER_CONNECT);
        connection.onError(message, 2001, connection.env.getString(Resources2.StringIds.state_unavailable));
    }

    @Override
    public void onEnter(Reason reason) {
        // Pending events 1004 and 1002 are removed from the machine's queue, so none that were
        // queued earlier fire while idle.
        connection.removeMessages(EventCode.EVENT_1004);
        connection.removeMessages(EventCode.EVENT_1002);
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
        LogDelegate.error(TAG, "异常事件 handleAutoDisconnect()");
    }

    @Override
    public void handleKickOff() {
        LogDelegate.error(TAG, "异常事件 handleKickOff()");
    }

    @Override
    public void handleNetConnect() {
        LogDelegate.debug(TAG, "网络连上");
    }

    @Override
    public void handleNetDisconnect() {
        LogDelegate.debug(TAG, "网络断开");
    }

    @Override
    public void handleUserConnect() {
        connection.changeStatus(ChannelStatus.DISPATCHING, Reason.USER_CONNECT);
    }

    @Override
    public void handleUserDisconnect() {
        LogDelegate.warn(TAG, "无效调用 handleUserDisconnect()");
    }
}
