/*
 * Implements the public service facade by wiring one StateMachine into a PacketReceiver, a
 * ConnectionController and a PacketSender, which all share it and the same EnvConfig. Each API
 * call is first checked against a one-way destroyed flag and then delegated. Connection commands
 * go to the state machine, sends go to the sender (request packets are first registered as pending
 * in the receiver), and topic listeners go to the receiver. Callbacks to the caller are wrapped in
 * dispatchers bound to env.handler. Shutdown flips the flag once, then disconnects; on the
 * following stop event it clears and nulls every component on env.handlerThread before quitting
 * that thread.
 */
package cn.selberix.ucc;

import android.os.Build;
import android.os.Handler;

import cn.selberix.ucc.api.export.UccService;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.connectnode.NodeFetcher;
import cn.selberix.ucc.core.connect.listener.StatusListener;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.connect.token.TokenProviderProxy;
import cn.selberix.ucc.core.control.ConnectionController;
import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.dependencies.ChannelFactory;
import cn.selberix.ucc.core.export.dependencies.HeartBeatListener;
import cn.selberix.ucc.core.export.dependencies.PacketFilter;
import cn.selberix.ucc.core.export.dependencies.PacketResponseListener;
import cn.selberix.ucc.core.export.dependencies.PacketTransport;
import cn.selberix.ucc.core.export.dependencies.ReconnectStrategy;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.core.export.listener.connect.ConnectionListener;
import cn.selberix.ucc.core.export.listener.receive.ReceiveListener;
import cn.selberix.ucc.core.receive.PacketReceiver;
import cn.selberix.ucc.core.send.PacketSender;
import cn.selberix.ucc.tools.callback.ConnectEventDispatcher;
import cn.selberix.ucc.tools.callback.PacketCallbackDispatcher;
import cn.selberix.ucc.tools.callback.ReceiveListenerDispatcher;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also registers itself as a state-cycle listener on the state machine, but its handler only logs
 * each transition.
 */
public class UccServiceImpl implements UccService, StatusListener {

    private static final String TAG = "[ucc]UccServiceImpl";

    /**
     * Set to null by the teardown posted from shutdown; readers that can run after that, such as
     * isConnected, copy it into a local first.
     */
    private StateMachine connectManager;
    private PacketSender sendManager;
    private PacketReceiver receiveManager;
    private ConnectionController controlManager;
    private TraceReporter statManager;
    private final EnvConfig env;

    /**
     * 是否已经销毁
     */
    private final AtomicBoolean hasDestroyed = new AtomicBoolean(false);
    /**
     * Recycles callback dispatchers for sendPacket2; each dispatcher the factory creates returns
     * itself to this same pool from release(), so the pool can hand it out again afterwards.
     */
    private final ObjectPool<PacketCallbackDispatcher> callbackPool = new ObjectPool<>(8, new ObjectFactory<PacketCallbackDispatcher>() {
        @Override
        public PacketCallbackDispatcher generate() {
            return new PacketCallbackDispatcher() {
                @Override
                public void release() {
                    callbackPool.release(this);
                }
            };
        }
    });

    public UccServiceImpl(EnvConfig env,
                          ChannelFactory channelFactory,
                          NodeFetcher connectorFetcher,
                          ReconnectStrategy reconnectStrategy,
                          PacketTransport listenerFactory,
                          PacketFilter serializer,
                          PacketResponseListener messageCodec,
                          HeartBeatListener heartBeatListener,
                          TokenProviderProxy tokenProvider,
                          TraceReporter statReporter) {
        this.env = env;
        this.statManager = statReporter;
        // Built first because the receiver, controller and sender below all take this instance as
        // a constructor argument.
        this.connectManager = new StateMachine(env,
                channelFactory,
                connectorFetcher,
                reconnectStrategy,
                heartBeatListener,
                tokenProvider,
                statReporter);

        this.receiveManager = new PacketReceiver(env, connectManager, statReporter, serializer);
        this.controlManager = new ConnectionController(connectManager, statManager);
        this.sendManager = new PacketSender(env, connectManager, listenerFactory, messageCodec, statReporter);
        // The controller receives packets on the reserved CHANNEL topic, which is why subscribe
        // and unsubscribe refuse that name.
        this.receiveManager.registerReceiveListener("CHANNEL", controlManager);
        this.connectManager.addStateCycleListener(this);
    }

    @Override
    public void sendPacket2(Packet packet, PacketCallback callback) {
        // The dispatcher is acquired and bound before the destroyed check, so even a rejected send
        // reports its failure through env.handler.
        final PacketCallbackDispatcher dispatcher = callbackPool.acquire().bind(env.handler, callback);
        if (hasDestroyed.get()) {
            dispatcher.onFailure(packet, 5000, env.getString(ResourceIds.StringIds.service_destroy));
            return;
        }
        if (env.isDebug) {
            LogDelegate.debug(TAG, "sendPacket() called with: packet = [ %s ]", packet);
        }
        // Packets of type req expect a reply. The receiver keeps the dispatcher as a pending
        // request and is itself handed to the sender as the callback, so the reply or failure is
        // routed back through it. Other types notify the dispatcher directly. A req packet the
        // receiver does not add is not sent.
        if ("req".equals(packet.getType())) {
            boolean isAdded = receiveManager.addPendingRequest(packet, dispatcher);
            if (isAdded) {
                sendManager.sendPacket(packet, receiveManager);
            }
        } else {
            sendManager.sendPacket(packet, dispatcher);
        }
    }

    @Override
    public void onStatusChanged(ChannelStatus preState, ChannelStatus curState) {
        LogDelegate.debug(TAG, "onStatusChange() called with: preState = [ %s ], curState = [ %s ]", preState, curState);
    }

    @Override
    public void connect() {
        // After shutdown both connection commands do nothing, leaving the state machine to the
        // teardown.
        if (hasDestroyed.get()) {
            return;
        }
        connectManager.userConnect();
    }

    @Override
    public void disconnect() {
        if (hasDestroyed.get()) {
            return;
        }
        connectManager.userDisconnect();
    }

    @Override
    public boolean addConnectListener(ConnectionListener connectStatusListener) {
        if (null == connectStatusListener) {
            LogDelegate.error(TAG, "connectStatusListener is null!");
            return false;
        }
        if (hasDestroyed.get()) {
            return false;
        }
        ConnectEventDispatcher dispatcher;
        // Locks on the dispatcher class because the listener-to-dispatcher mapping is reached only
        // through its static methods, so lookup and insert must happen as one step; a listener
        // already mapped returns false without being registered again.
        synchronized (ConnectEventDispatcher.class) {
            dispatcher = ConnectEventDispatcher.findDispatcher(connectStatusListener);
            if (null != dispatcher) {
                return false;
            }
            dispatcher = new ConnectEventDispatcher(env.handler, connectStatusListener);
            ConnectEventDispatcher.putDispatcher(connectStatusListener, dispatcher);
        }
        return connectManager.addConnectStatusListener(dispatcher);
    }

    @Override
    public boolean registerConnectListener(ConnectionListener connectStatusListener) {
        // Removes the listener's dispatcher from the shared mapping even after shutdown, but only
        // detaches it from the state machine while the service is alive; returns false when the
        // listener was never added.
        ConnectEventDispatcher dispatcher;
        synchronized (ConnectEventDispatcher.class) {
            dispatcher = ConnectEventDispatcher.removeDispatcher(connectStatusListener);
        }
        if (null != dispatcher && !hasDestroyed.get()) {
            return connectManager.removeConnectStatusListener(dispatcher);
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        // 销毁完成后状态机已被置空
        StateMachine manager = this.connectManager;
        // Only the WORKING status counts as connected; any other status, or a torn-down service,
        // gives false.
        return manager != null && manager.getStatus() == ChannelStatus.WORKING;
    }

    @Override
    public void subscribe(String topic, ReceiveListener onReceiveListener) {
        if (null == onReceiveListener) {
            LogDelegate.error(TAG, "onReceiveListener is null!");
            return;
        }
        if ("CHANNEL".equals(topic)) {
            LogDelegate.error(TAG, "topic name can't be `CHANNEL`");
            return;
        }
        if (hasDestroyed.get()) {
            return;
        }
        this.receiveManager.registerReceiveListener(topic, new ReceiveListenerDispatcher(env.handler, onReceiveListener));
    }

    @Override
    public void unsubscribe(String topic) {
        if ("CHANNEL".equals(topic)) {
            return;
        }
        if (hasDestroyed.get()) {
            return;
        }
        this.receiveManager.unregisterReceiveListener(topic);
    }

    @Override
    public void shutdown() {
        // compareAndSet makes teardown start at most once, even if shutdown is called
        // concurrently; later calls do nothing.
        if (hasDestroyed.compareAndSet(false, true)) {
            LogDelegate.debug(TAG, "shutdown()");
            statManager.report("ucc", "destroy");
            // Teardown waits for the onStop that follows the disconnect. The listener is added
            // before userDisconnect so that stop event cannot be missed.
            final ConnectionListener connectionListener = new ConnectionListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onConnect() {
                }

                @Override
                public void onStop() {
                    // 切换到工作线程释放资源
                    new Handler(env.handlerThread.getLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears queued sends and pending receives before releasing the state
                            // machine, then drops every component reference.
                            sendManager.clearAll();
                            receiveManager.clearAll();

                            connectManager.release();
                            sendManager = null;
                            receiveManager = null;
                            controlManager = null;
                            connectManager = null;
                            statManager = null;
                            // Clears the process-wide logging delegate, which also removes any
                            // logger installed through UccSdk.setLogger.
                            LogDelegate.setDelegate(null);

                            // quitSafely, available from API 18, lets messages already due run
                            // before the looper stops; older devices fall back to quit, which
                            // discards the queue.
                            if (Build.VERSION.SDK_INT >= 18) {
                                env.handlerThread.quitSafely();
                            } else {
                                env.handlerThread.quit();
                            }
                        }
                    });
                }

                @Override
                public void onDisconnect() {
                }

                @Override
                public void onKickOff() {
                }
            };
            this.connectManager.addConnectStatusListener(connectionListener);
            // An idle machine ignores the disconnect and never stops again: tear down at once.
            if (this.connectManager.getStatus() == ChannelStatus.IDLE) {
                connectionListener.onStop();
            } else {
                this.connectManager.userDisconnect();
            }
        }
    }
}
