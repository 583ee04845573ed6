/*
 * Channel state that tries the machine's connect nodes one after another until one succeeds.
 * onEnter copies the node list and starts a trace, then connectNext opens the channel to the next
 * node with a fresh AsyncCallback stored in connectCallback; a failure result maps the error code
 * to a Reason and calls connectNext again, and success moves the machine to WORKING. When no node
 * is left the state moves to DISCONNECTED with the last failure's reason. onExit clears the
 * callback, list and index, so results for an earlier attempt or arriving after leaving are
 * ignored.
 */
package cn.selberix.ucc.core.connect.state;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.connectnode.ConnectNode;
import cn.selberix.ucc.core.connect.state.base.ChannelState;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.connect.token.TokenProviderProxy;
import cn.selberix.ucc.core.export.callback.ResultCallback;
import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.callback.AsyncCallback;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在连接
 */
public class ConnectingState extends ChannelState {

    private static final String TAG = "[ucc]ConnectingState";

    /**
     * Snapshot of the machine's nodes for this round, walked in order by nodeIndex, which points
     * at the next node to try.
     */
    private final List<ConnectNode> pendingNodes = new ArrayList<>();
    private int nodeIndex = 0;
    private final TokenProviderProxy tokenFetcher;
    /**
     * Callback of the attempt in flight; results delivered to any other callback are treated as
     * stale.
     */
    private AsyncCallback connectCallback;

    private final TraceReporter statReporter;

    public ConnectingState(StateMachine connection, TokenProviderProxy tokenFetcher, TraceReporter statReporter) {
        super(ChannelStatus.CONNECTING, connection);
        this.tokenFetcher = tokenFetcher;
        this.statReporter = statReporter;
    }


    @Override
    public void sendMessage(Packet packet) {
        // Packets are not queued while connecting; each one is failed at once with code 2001.
        connection.onError(packet, 2001, connection.env.getString(Resources2.StringIds.state_connecting));
    }

    @Override
    public void handleUserConnect() {
        LogDelegate.warn(TAG, "无效调用 handleUserConnect()");
    }

    @Override
    public void handleUserDisconnect() {
        // The channel is closed before moving to IDLE so the attempt in progress is torn down.
        connection.getChannel().close();
        connection.changeStatus(ChannelStatus.IDLE, Reason.USER_DISCONNECT);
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
        connection.getChannel().close();
        connection.changeStatus(ChannelStatus.IDLE, Reason.KICK_OFF);
    }

    @Override
    public void handleNetDisconnect() {
        LogDelegate.warn(TAG, "网络断开");
    }

    @Override
    public void handleNetConnect() {
        LogDelegate.debug(TAG, "网络连上");
    }

    @Override
    public void onEnter(Reason reason) {
        // CONNECT_FAIL is the reason used if the node list is empty, since connectNext then goes
        // straight to DISCONNECTED.
        pendingNodes.addAll(connection.getConnectNodes());
        connectStartTime = statReporter.startTrace("ucc", "connect_start");
        connectNext(Reason.CONNECT_FAIL);
    }

    @Override
    public void onExit() {
        connectCallback = null;
        pendingNodes.clear();
        nodeIndex = 0;
    }

    private volatile long connectStartTime = 0L;

    /**
     * 连接下一个节点, 节点全部失败时转为已断开
     *
     * @param reason 失败原因
     */
    private void connectNext(Reason reason) {
        // The channel is closed before every attempt except the first, tearing down the previous
        // node's connection.
        if (nodeIndex != 0) {
            connection.getChannel().close();
        }
        // Example with two nodes: node 0 fails, the channel closes and node 1 is tried; when it
        // fails too, nodeIndex is 2, equal to the size, and the state moves to DISCONNECTED with
        // node 1's reason.
        if (nodeIndex < pendingNodes.size()) {
            final ConnectNode node = pendingNodes.get(nodeIndex++);
            connectCallback = connectTo(node);
            connection.getChannel().connect(node, connectCallback);
        } else {
            statReporter.endTraceWithError(connectStartTime, "ucc", "connect_fail"
                    , 2002
                    , connection.env.getString(Resources2.StringIds.state_connect_fail));

            connection.changeStatus(ChannelStatus.DISCONNECTED, reason);
        }
    }

    private AsyncCallback connectTo(final ConnectNode node) {
        final long traceId = statReporter.startTraceWith("ucc", "connect_net_start"
                , RecyclableMapImp.obtain().put2("k1", node.getUrl()));

        // 建立连接
        final AsyncCallback callback = new AsyncCallback();
        callback.bind(connection.getHandler(),new ResultCallback() {
            @Override
            public void onError(int code, String errorMsg, Object... extras) {
                LogDelegate.error(TAG, "回调建连失败 onError() called with: code = [ %d ], errorMsg = [ %s ]", code, errorMsg);
                statOf(ConnectingState.this).endTraceWithError(traceId, "ucc", "connect_net_fail", code, errorMsg);
                // The node trace is closed first, so even a stale result is recorded; only the
                // current attempt may advance the state.
                if (callback != callbackOf(ConnectingState.this)) {
                    LogDelegate.warn(TAG, "状态已经转移了");
                    return;
                }
                // Codes map to the reasons DisconnectedState uses to choose between fetching nodes
                // again and reconnecting to known nodes: 1005 gives CONNECT_REFUSED, 3000 and
                // 5000004 give FETCH_TOKEN_FAIL, and anything else CONNECT_FAIL.
                switch (code) {
                    case 1005:
                        failWith(ConnectingState.this, Reason.CONNECT_REFUSED);
                        break;
                    case 3000:
                        failWith(ConnectingState.this, Reason.FETCH_TOKEN_FAIL);
                        break;
                    case 5000004:
                        // For 5000004 the token cache is also cleared before moving on to the next
                        // node.
                        tokenFetcherOf(ConnectingState.this).clearCache();
                        failWith(ConnectingState.this, Reason.FETCH_TOKEN_FAIL);
                        break;
                    default:
                        failWith(ConnectingState.this, Reason.CONNECT_FAIL);
                        break;
                }
            }

            @Override
            public void onSuccess() {
                LogDelegate.debug(TAG, "回调建连成功");
                statOf(ConnectingState.this).endTraceById(traceId, "ucc", "connect_net_success");
                if (callback != callbackOf(ConnectingState.this)) {
                    LogDelegate.warn(TAG, "状态已经转移了");
                    return;
                }
                statOf(ConnectingState.this).endTraceById(traceId, "ucc", "connect_success");
                connectionOf(ConnectingState.this).changeStatus(ChannelStatus.WORKING, Reason.CONNECT_SUCCESS);
            }
        });
        return callback;
    }

    /**
     * Static accessors used by the anonymous callback to reach this state's fields.
     */
    public static TraceReporter statOf(ConnectingState channel) {
        return channel.statReporter;
    }

    public static void failWith(ConnectingState channel, Reason reason) {
        channel.connectNext(reason);
    }

    public static AsyncCallback callbackOf(ConnectingState channel) {
        return channel.connectCallback;
    }

    public static StateMachine connectionOf(ConnectingState channel) {
        return channel.connection;
    }

    public static TokenProviderProxy tokenFetcherOf(ConnectingState channel) {
        return channel.tokenFetcher;
    }

}
