/*
 * Drives a connection through five states (idle, dispatching, connecting, working, disconnected)
 * by turning public calls into Handler messages that the current state object handles on one
 * thread. User connect or disconnect, auto-reconnect, passive disconnect, network change, kick-off
 * and send requests each post a numbered message, and MachineHandler hands it to currentState. The
 * states call back into changeStatus, getChannel and the connect-node accessors, which reject any
 * caller not on env.handlerThread. Channel events (bytes received, packet sent or failed) are
 * passed straight to the registered listeners on the thread that reports them.
 */
package cn.selberix.ucc.core.connect;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.selberix.ucc.core.connect.channel.ChannelEvents;
import cn.selberix.ucc.core.connect.channel.Transport;
import cn.selberix.ucc.core.connect.connectnode.ConnectNode;
import cn.selberix.ucc.core.connect.connectnode.NodeFetcher;
import cn.selberix.ucc.core.connect.listener.BytesListener;
import cn.selberix.ucc.core.connect.listener.PacketListener;
import cn.selberix.ucc.core.connect.listener.StatusListener;
import cn.selberix.ucc.core.connect.netstatus.NetStatusBroadcastReceiver;
import cn.selberix.ucc.core.connect.netstatus.NetStatusListener;
import cn.selberix.ucc.core.connect.state.ConnectingState;
import cn.selberix.ucc.core.connect.state.DisconnectedState;
import cn.selberix.ucc.core.connect.state.DispatchingState;
import cn.selberix.ucc.core.connect.state.IdleState;
import cn.selberix.ucc.core.connect.state.WorkingState;
import cn.selberix.ucc.core.connect.state.base.ChannelState;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.connect.state.event.EventCode;
import cn.selberix.ucc.core.connect.token.TokenProviderProxy;
import cn.selberix.ucc.core.export.constants.Reason;
import cn.selberix.ucc.core.export.dependencies.ChannelFactory;
import cn.selberix.ucc.core.export.dependencies.HeartBeatListener;
import cn.selberix.ucc.core.export.dependencies.ReconnectStrategy;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.core.export.listener.connect.ConnectionListener;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 状态机
 */
public class StateMachine implements ChannelEvents, NetStatusListener {
    private static final String TAG = "[ucc]StateMachine";

    /**
     * Supplies the handler thread that every state change runs on, the application used for the
     * network receiver, and the debug flag that gates the verbose logs.
     */
    public final EnvConfig env;
    /**
     * Bound to the looper of env.handlerThread, so every posted event is handled one at a time on
     * that thread, in the order it was posted.
     */
    private final Handler handler;
    /**
     * Owned by the machine: setConnectNodes replaces its contents and getConnectNodes returns this
     * same list rather than a copy.
     */
    private final List<ConnectNode> connectNodes = new ArrayList<>();
    private final HeartBeatListener dependencies;
    private final TokenProviderProxy tokenProvider;
    private final TraceReporter stat;
    private final ChannelFactory channelFactory;

    /**
     * Created lazily by getChannel and set back to null by release, so the next getChannel after
     * release builds a new channel.
     */
    private Transport channel;
    private final IdleState idleState;
    private final DispatchingState dispatchingState;
    private final ConnectingState connectingState;
    private final WorkingState workingState;
    private final DisconnectedState disconnectedState;
    /**
     * Starts as idleState and is replaced only in changeStatus; it always refers to one of the
     * five final state fields.
     */
    private ChannelState currentState;
    /**
     * Copy-on-write lists let a listener be added or removed while another thread iterates, since
     * each loop runs over a snapshot of the list taken when it starts.
     */
    private final CopyOnWriteArrayList<StatusListener> stateCycleListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ConnectionListener> connectStatusListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<BytesListener>
            receiveListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PacketListener>
            packetSendListeners = new CopyOnWriteArrayList<>();

    private final NetStatusBroadcastReceiver netStatusReceiver;

    /**
     * Builds each state object once and passes this machine to it, so states can post events and
     * request transitions; the reconnect strategy is shared by the working and disconnected
     * states.
     */
    public StateMachine(EnvConfig env,
                        ChannelFactory channelFactory,
                        NodeFetcher connectNodesFetcher,
                        ReconnectStrategy strategy,
                        HeartBeatListener dependencies,
                        TokenProviderProxy tokenProvider,
                        TraceReporter stat) {
        this.env = env;
        handler = new MachineHandler(env.handlerThread.getLooper());
        this.dependencies = dependencies;
        this.tokenProvider = tokenProvider;
        this.stat = stat;
        this.channelFactory = channelFactory;
        idleState = new IdleState(this);
        dispatchingState = new DispatchingState(this, connectNodesFetcher);
        connectingState = new ConnectingState(this, tokenProvider, stat);
        workingState = new WorkingState(this, strategy);
        disconnectedState = new DisconnectedState(this, strategy, stat);

        currentState = idleState;
        netStatusReceiver = new NetStatusBroadcastReceiver(this);
        // The receiver gets this machine as its NetStatusListener and must be unregistered, which
        // release does.
        env.application.registerReceiver(netStatusReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Compares against the handler thread itself, so a call from a state handler passes while a
     * call from any other thread throws IllegalStateException.
     */
    private void checkThread() {
        if (Thread.currentThread().equals(env.handlerThread)) {
            return;
        }
        throw new IllegalStateException("must call in thread[" + env.handlerThread.getName() + "]");
    }

    /**
     * Maps a status to its single state instance; a null status throws NullPointerException from
     * the switch before any case is tried.
     */
    private ChannelState getStateFor(ChannelStatus status) {
        switch (status) {
            case IDLE:
                return idleState;
            case DISPATCHING:
                return dispatchingState;
            case CONNECTING:
                return connectingState;
            case WORKING:
                return workingState;
            case DISCONNECTED:
                return disconnectedState;
            default:
                throw new IllegalStateException("illegal machine status = " + status);
        }
    }

    /**
     * Only posts a message and returns, so it may be called from any thread; the current state
     * decides what a connect request means.
     */
    public void userConnect() {
        LogDelegate.info(TAG, "userConnect()");
        stat.report("ucc", "user_connect_start");
        handler.sendEmptyMessage(1000);
    }

    public void userDisconnect() {
        LogDelegate.info(TAG, "userDisconnect()");
        stat.report("ucc", "user_disconnect_start");
        handler.sendEmptyMessage(1003);
    }

    /**
     * Runs on whatever thread the channel reports from, not on the handler thread, and calls every
     * send listener in registration order.
     */
    @Override
    public void onError(Packet packet, int errorCode, String reason) {
        if (env.isDebug) {
            LogDelegate.debug(TAG, "onSendFail() called with: packet = [ %s ], code = [ %d ], msg = [ %s ]",
                    packet,
                    errorCode,
                    reason);
        }
        for (PacketListener listener : packetSendListeners) {
            listener.onError(packet, errorCode, reason);
        }
    }

    @Override
    public void onPacket(Packet packet) {
        if (env.isDebug) {
            LogDelegate.debug(TAG, "onSendSuccess() called with: packet = [ %s ]", packet);
        }
        for (PacketListener listener : packetSendListeners) {
            listener.onPacket(packet);
        }
    }

    /**
     * Decodes the bytes as UTF-8 only for the debug log; listeners always receive the raw array.
     */
    @Override
    public void onBytes(byte[] data) {
        if (env.isDebug) {
            LogDelegate.debug(TAG, "接收到 %s", new String(data, Charset.forName("UTF-8")));
        }
        stat.report("ucc", "receive_push");
        for (BytesListener listener : receiveListeners) {
            listener.onBytes(data);
        }
    }

    /**
     * A listener added twice is stored twice and called twice, since the copy-on-write list keeps
     * duplicates; null is rejected before anything is added.
     */
    public boolean addConnectStatusListener(ConnectionListener listener) {
        Objects.requireNonNull(listener, "ConnectStatusListener cannot be null.");
        return connectStatusListeners.add(listener);
    }

    public boolean addReceiveListener(BytesListener listener) {
        Objects.requireNonNull(listener, "OnReceiveListener cannot be null.");
        return receiveListeners.add(listener);
    }

    public boolean addPacketSendListener(PacketListener listener) {
        Objects.requireNonNull(listener, "OnPacketSendListener cannot be null.");
        return packetSendListeners.add(listener);
    }

    public boolean addStateCycleListener(StatusListener listener) {
        Objects.requireNonNull(listener, "StateCycleListener cannot be null.");
        return stateCycleListeners.add(listener);
    }

    /**
     * The delay is in milliseconds, as Handler uses: autoConnect(3000) makes the state that is
     * current three seconds later handle the auto-connect, and removeMessages(1002) on the handler
     * thread cancels it if it is still pending.
     */
    public void autoConnect(long delay) {
        LogDelegate.debug(TAG, "autoConnect() 自动重连 delay = %d", delay);
        handler.sendEmptyMessageDelayed(1002, delay);
    }

    /**
     * Runs on the calling thread without posting, so messages already queued still reach the
     * current state after the listeners are cleared.
     */
    public void release() {
        stateCycleListeners.clear();
        connectStatusListeners.clear();
        receiveListeners.clear();
        packetSendListeners.clear();
        env.application.unregisterReceiver(netStatusReceiver);
        channel = null;
    }

    /**
     * Creates the channel on first use with the handler thread's looper and this machine as its
     * ChannelEvents, then returns that same instance until release.
     */
    public Transport getChannel() {
        checkThread();
        if (channel == null) {
            channel = channelFactory.createChannel(env, env.handlerThread.getLooper(), dependencies, tokenProvider, stat, this);
        }
        return channel;
    }

    /**
     * Returns the live list, so the caller sees later replacements made by setConnectNodes.
     */
    public List<ConnectNode> getConnectNodes() {
        checkThread();
        return connectNodes;
    }

    /**
     * Unlike the other accessors, it does not check the thread, so it can be read from any thread.
     */
    public ChannelStatus getStatus() {
        return currentState.getStatus();
    }

    @Override
    public void onAutoDisconnect() {
        LogDelegate.debug(TAG, "onAutoDisconnect() 被动断连");
        handler.sendEmptyMessage(1004);
    }

    @Override
    public void onNetConnect() {
        stat.report("ucc", "net_connect");
        handler.sendEmptyMessage(1005);
    }

    @Override
    public void onNetDisConnect() {
        stat.report("ucc", "net_disconnect");
        handler.sendEmptyMessage(1006);
    }

    public Handler getHandler() {
        return handler;
    }

    public void kickOff() {
        LogDelegate.debug(TAG, "kickOff() 被踢");
        handler.sendEmptyMessage(1007);
    }

    public boolean removeConnectStatusListener(ConnectionListener listener) {
        return connectStatusListeners.remove(listener);
    }

    /**
     * Must run on the handler thread; it drops pending events with that code, for example a
     * delayed auto-connect.
     */
    public void removeMessages(@EventCode int what) {
        checkThread();
        handler.removeMessages(what);
    }

    public boolean removeReceiveListener(BytesListener listener) {
        return receiveListeners.remove(listener);
    }

    public boolean removePacketSendListener(PacketListener listener) {
        return packetSendListeners.remove(listener);
    }

    public boolean removeStateCycleListener(StatusListener listener) {
        return stateCycleListeners.remove(listener);
    }

    /**
     * The packet travels as the message object and is cast back in MachineHandler; the current
     * state decides whether it is sent.
     */
    public void send(Packet packet) {
        Message message = handler.obtainMessage(1008);
        message.obj = packet;
        handler.sendMessage(message);
    }

    /**
     * Copies the given nodes into the machine's own list, so later changes to the caller's list do
     * not affect it.
     */
    public void setConnectNodes(List<ConnectNode> connectNodes) {
        checkThread();
        this.connectNodes.clear();
        this.connectNodes.addAll(connectNodes);
    }

    /**
     * Moves to the state for newStatus and fires the callbacks; it must run on the handler thread.
     */
    public void changeStatus(ChannelStatus newStatus,
                             Reason reason) {
        checkThread();
        ChannelState to = getStateFor(newStatus);
        // Asking for the current status does nothing: onExit, the listeners and onEnter are all
        // skipped.
        if (currentState.equals(to)) {
            return;
        }

        ChannelState from = currentState;
        // The old state exits before currentState changes, and the new state enters only after
        // every listener has run, so listeners see the new currentState before it does any work.
        currentState.onExit();

        // 状态变更
        currentState = to;

        // 状态回调
        for (StatusListener listener : stateCycleListeners) {
            // Called with both statuses, for example DISPATCHING then CONNECTING.
            listener.onStatusChanged(from.getStatus(), to.getStatus());
        }

        // 旧的是Idle->IDLE： onStart
        if (idleState.equals(from)) {
            for (ConnectionListener listener : connectStatusListeners) {
                listener.onStart();
            }
        }

        // 新的是Idle->IDLE： onStop
        if (idleState.equals(to)) {
            for (ConnectionListener listener : connectStatusListeners) {
                listener.onStop();
            }
        }

        // 挤号
        if (Reason.KICK_OFF.equals(reason)) {
            for (ConnectionListener listener : connectStatusListeners) {
                listener.onKickOff();
            }
        }

        // 旧的是Working: onDisconnect
        if (workingState.equals(from)) {
            for (ConnectionListener listener : connectStatusListeners) {
                listener.onDisconnect();
            }
        }

        // 新的是Working： onConnect
        if (workingState.equals(to)) {
            for (ConnectionListener listener : connectStatusListeners) {
                listener.onConnect();
            }
        }


        // Gets the reason that caused the transition, after all callbacks for the move have
        // finished.
        to.onEnter(reason);
    }

    /**
     * Inner class, so it reads the current currentState at the moment each message is handled, not
     * when the message was posted.
     */
    public class MachineHandler extends Handler {

        public MachineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The codes match those posted by userConnect (1000), autoConnect (1002),
            // userDisconnect (1003), onAutoDisconnect (1004), onNetConnect (1005), onNetDisConnect
            // (1006), kickOff (1007) and send (1008).
            switch (msg.what) {
                case 1000:
                    currentState.handleUserConnect();
                    break;
                case 1002:
                    currentState.handleAutoConnect();
                    break;
                case 1003:
                    currentState.handleUserDisconnect();
                    break;
                case 1004:
                    currentState.handleAutoDisconnect();
                    break;
                case 1005:
                    currentState.handleNetConnect();
                    break;
                case 1006:
                    currentState.handleNetDisconnect();
                    break;
                case 1007:
                    currentState.handleKickOff();
                    break;
                case 1008:
                    Packet packet = (Packet) msg.obj;
                    currentState.sendMessage(packet);
                    break;
                // Any other code is logged and reported with its value, and no state is called.
                default:
                    LogDelegate.error(TAG, "未定义事件");
                    stat.report("ucc", "unknown_cmd", RecyclableMapImp.obtain().put2("message", msg.what));
                    break;
            }
        }
    }
}
