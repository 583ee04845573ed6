/*
 * Channel state entered after a failed or lost connection that schedules and performs
 * reconnection. onEnter stores the reason and asks ReconnectStrategy for a delay: a negative delay
 * moves to IDLE, otherwise an auto connect is scheduled after that delay. reconnect, reached from
 * auto connect, network recovery or an attempted send, uses the stored reason to pick DISPATCHING
 * or CONNECTING.
 */
package cn.selberix.ucc.core.connect.state;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.state.base.ChannelState;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.dependencies.ReconnectStrategy;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

/**
 * 已断开连接
 */
public class DisconnectedState extends ChannelState {

    private final ReconnectStrategy reconnectPolicy;
    private static final String TAG = "[ucc]DisconnectedState";

    private final TraceReporter statReporter;

    public DisconnectedState(StateMachine bus, ReconnectStrategy reconnectPolicy, TraceReporter statReporter) {
        super(ChannelStatus.DISCONNECTED, bus);
        this.reconnectPolicy = reconnectPolicy;
        this.statReporter = statReporter;
    }


    @Override
    public void sendMessage(Packet packet) {
        LogDelegate.debug(TAG, "马上重连");
        // The packet still fails with code 2001, but the send also triggers an immediate reconnect
        // without waiting for the scheduled delay.
        connection.onError(packet, 2001, connection.env.getString(Resources2.StringIds.state_disconnecting));

        reconnect();
    }

    @Override
    public void handleUserConnect() {
        connection.changeStatus(ChannelStatus.DISPATCHING, Reason.USER_CONNECT);
    }

    @Override
    public void handleUserDisconnect() {
        connection.changeStatus(ChannelStatus.IDLE, Reason.USER_DISCONNECT);
    }

    @Override
    public void handleAutoConnect() {
        reconnect();
    }

    @Override
    public void handleAutoDisconnect() {
        LogDelegate.error(TAG, "异常事件 handleAutoDisconnect()");
    }

    @Override
    public void handleKickOff() {
        connection.changeStatus(ChannelStatus.IDLE, Reason.KICK_OFF);
    }

    @Override
    public void handleNetDisconnect() {
        LogDelegate.debug(TAG, "网络断开");
    }

    @Override
    public void handleNetConnect() {
        LogDelegate.warn(TAG, "网络连上");

        reconnect();
    }


    /**
     * Reason this state was entered with; set in onEnter, cleared in onExit and read by reconnect.
     */
    private Reason reason = null;

    @Override
    public void onEnter(Reason reason) {
        this.reason = reason;
        long delay;


        delay = reconnectPolicy.getReconnectDelay(reason);
        // Example: a delay of 0 is still passed to autoConnect, while -1 ends retries by moving to
        // IDLE with USER_NO_RETRY.
        if (delay < 0) {
            // 本次禁止重连
            connection.changeStatus(ChannelStatus.IDLE, Reason.USER_NO_RETRY);
        } else { // 延时重连
            LogDelegate.warn(TAG, "延时重连 delay = %d", delay);
            statReporter.report("ucc", "delay_connect"
                    , RecyclableMapImp.obtain().put2("k1", delay));

            connection.autoConnect(delay);
        }
    }

    @Override
    public void onExit() {
        this.reason = null;
        // Messages with id 1002 queued on the machine are removed before the state is left.
        connection.removeMessages(1002);
    }

    private void reconnect() {

        // Refused connections and node-fetch failures go back to DISPATCHING for new nodes;
        // connect, token and auto-disconnect failures retry the known nodes in CONNECTING; every
        // other reason also dispatches.
        switch (reason) {
            case FETCH_CONNECTOR_FAIL:
            case CONNECT_REFUSED:
                // 重新获取节点
                connection.changeStatus(ChannelStatus.DISPATCHING, Reason.AUTO_CONNECT);
                break;
            case CONNECT_FAIL:
            case FETCH_TOKEN_FAIL:
            case AUTO_DISCONNECT:
                // 使用已有节点重连
                connection.changeStatus(ChannelStatus.CONNECTING, Reason.AUTO_CONNECT);
                break;
            default:
                connection.changeStatus(ChannelStatus.DISPATCHING, Reason.AUTO_CONNECT);
                break;
        }
    }

}
