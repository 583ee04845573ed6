/*
 * Handles the phase in which the connection fetches its list of connect nodes before it connects.
 * On entry it takes a callback from a pool, stores it in connectorsCallback as the current
 * request, and passes it to the NodeFetcher. The result comes back on the state machine's handler
 * and is used only if that callback is still the current one. A non-empty list is stored on the
 * machine and moves it to CONNECTING. An error or an empty list moves it to DISCONNECTED. User
 * disconnect and kick-off return to IDLE, and sends are rejected.
 */
package cn.selberix.ucc.core.connect.state;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.connectnode.ConnectNode;
import cn.selberix.ucc.core.connect.connectnode.NodeFetcher;
import cn.selberix.ucc.core.connect.state.base.ChannelState;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.callback.TypedCallback;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;

import java.util.List;

/**
 * 状态：正在获取连接节点
 */
public class DispatchingState extends ChannelState implements ObjectFactory<TypedCallback<List<ConnectNode>>> {

    private static final String TAG = "[ucc]DispatchingState";

    /**
     * 用于异步获取连接节点
     */
    private TypedCallback<List<ConnectNode>> connectorsCallback;

    /**
     * The pool is built with this state as its factory, so any new callback it needs comes from
     * generate().
     */
    private final ObjectPool<TypedCallback<List<ConnectNode>>> callbackPool = new ObjectPool<>(2, this);
    private final NodeFetcher connectNodeManager;

    public DispatchingState(StateMachine connection, NodeFetcher connectNodeManager) {
        super(ChannelStatus.DISPATCHING, connection);
        this.connectNodeManager = connectNodeManager;
    }

    /**
     * 获取连接节点
     */
    private void fetchConnectors2() {
        LogDelegate.info(TAG, "fetchConnectors()");
        // The field must be set before fetch() is called, because the result handlers compare
        // their own callback against it to tell whether the result is still wanted.
        TypedCallback<List<ConnectNode>> callback = connectorsCallback = callbackPool.acquire();
        connectNodeManager.fetch(callback);
    }

    @Override
    public void sendMessage(Packet message) {
        // The message fails with code 2001 and the "connecting" text, because no channel exists
        // yet to carry it.
        connection.onError(message, 2001, connection.env.getString(Resources2.StringIds.state_connecting));
    }

    @Override
    public void onEnter(Reason reason) {
        fetchConnectors2();
    }

    @Override
    public void onExit() {
        // Clearing the field makes any fetch still in flight fail the identity check in its
        // handlers, so a late result cannot change the status after this state is left.
        connectorsCallback = null;
    }

    @Override
    public void handleAutoConnect() {
        LogDelegate.error(TAG, "异常事件 handleAutoConnect()");
    }

    @Override
    public void handleAutoDisconnect() {
        LogDelegate.warn(TAG, "不应该受到被动断开的通知");
    }

    @Override
    public void handleKickOff() {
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
        connection.changeStatus(ChannelStatus.IDLE, Reason.USER_DISCONNECT);
    }

    @Override
    public TypedCallback<List<ConnectNode>> generate() {
        TypedCallback<List<ConnectNode>> callback = new TypedCallback<List<ConnectNode>>() {
            @Override
            public void release() {
                // Returning the callback to the pool, under the pool's lock, lets a later fetch
                // reuse it.
                synchronized (callbackPool) {
                    callbackPool.release(this);
                }
            }

            @Override
            public void recycle() {

            }
        };
        callback.bind(connection.getHandler(), new DataCallback2<List<ConnectNode>>() {
            @Override
            public void onError2(int code, String msg, Object... extra) {
                LogDelegate.error(TAG, "onError() called with: code = [ %d ], errorMsg = [ %s ]", code, msg);
                // This is a stale result from an earlier entry or a replaced callback, so the
                // current status is left alone.
                if (connectorsCallback != callback) {
                    LogDelegate.warn(TAG, "状态已经转移了");
                    return;
                }
                connection.changeStatus(ChannelStatus.DISCONNECTED, Reason.FETCH_CONNECTOR_FAIL);
            }

            @Override
            public void onData2(List<ConnectNode> data) {
                LogDelegate.debug(TAG, "fetchConnectors() success");
                if (connectorsCallback != callback) {
                    LogDelegate.warn(TAG, "状态已经转移");
                    return;
                }
                // A null or empty list is treated as a failed fetch, because there would be
                // nothing to connect to.
                if (data == null || data.isEmpty()) {
                    LogDelegate.error(TAG, "没有连接节点");
                    connection.changeStatus(ChannelStatus.DISCONNECTED, Reason.FETCH_CONNECTOR_FAIL);
                    return;
                }
                // The nodes are stored before the status change so that they are already set on
                // the machine when CONNECTING is entered.
                connection.setConnectNodes(data);
                connection.changeStatus(ChannelStatus.CONNECTING, Reason.FETCH_CONNECTOR_SUCCESS);
            }
        });
        return callback;
    }
}
