/*
 * Assembles a UccService from a Builder. The constructor checks six required arguments, optional
 * strategies are set through chained setters, and build() fills every unset dependency with a
 * default before creating the UccServiceImpl around a new EnvConfig. A static counter gives each
 * built service its own sequence number. setLogger installs the process-wide log delegate that all
 * services use.
 */
package cn.selberix.ucc.api.export;

import android.app.Application;
import android.os.Handler;

import cn.selberix.ucc.UccServiceImpl;
import cn.selberix.ucc.core.connect.connectnode.NodeFetcher;
import cn.selberix.ucc.core.connect.token.TokenProviderProxy;
import cn.selberix.ucc.core.export.constants.EnvType;
import cn.selberix.ucc.core.export.dependencies.ChannelFactory;
import cn.selberix.ucc.core.export.dependencies.HeartBeatListener;
import cn.selberix.ucc.core.export.dependencies.ITokenProvider;
import cn.selberix.ucc.core.export.dependencies.Logger3;
import cn.selberix.ucc.core.export.dependencies.PacketFilter;
import cn.selberix.ucc.core.export.dependencies.PacketResponseListener;
import cn.selberix.ucc.core.export.dependencies.PacketTransport;
import cn.selberix.ucc.core.export.dependencies.ReconnectStrategy;
import cn.selberix.ucc.core.export.dependencies.StatReporter;
import cn.selberix.ucc.core.export.dependencies.impl.AllowAllFilter;
import cn.selberix.ucc.core.export.dependencies.impl.DefaultBizLogReporter;
import cn.selberix.ucc.core.export.dependencies.impl.DefaultConnectorFetcher;
import cn.selberix.ucc.core.export.dependencies.impl.HeartBeatPolicy;
import cn.selberix.ucc.core.export.dependencies.impl.MessageLimiter;
import cn.selberix.ucc.core.export.dependencies.impl.PacketRetryPolicy;
import cn.selberix.ucc.core.export.dependencies.impl.ReconnectBackoffPolicy;
import cn.selberix.ucc.core.export.dependencies.impl.mqtt.MqttChannelFactory;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.looper.MainHandler;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.util.concurrent.atomic.AtomicInteger;

public class UccSdk {
    public static final class Builder {

        private final Application application;
        private final EnvType envType;
        private final String appKey;
        private final String appVersion;
        private final String deviceId;
        private final ITokenProvider tokenProvider;
        private ChannelFactory transport;
        private NodeFetcher connectNodeProvider;
        private PacketTransport listenerFactory;
        private PacketFilter serializer;
        private HeartBeatListener channelFactory;
        private ReconnectStrategy platformAdapter;
        private PacketResponseListener messageCodec;
        /**
         * Defaults come from the outer class constants: 15000 ms to connect and 30000 ms to wait.
         */
        private long connectTimeoutMs = CONNECT_TIMEOUT_MS;
        private long waitTimeoutMs = WAIT_TIMEOUT_MS;
        /**
         * Passed into EnvConfig at build time; true unless setAutoReconnect changes it.
         */
        private boolean autoReconnect = true;
        private StatReporter statReporter;
        private Handler handler;

        public Builder(Application application,
                       EnvType envType,
                       String appKey,
                       String appVersion,
                       String deviceId,
                       ITokenProvider tokenProvider) {
            // All required arguments are checked together, so the exception does not say which one
            // was null.
            if (null == application
                    || envType == null
                    || appKey == null
                    || appVersion == null
                    || deviceId == null
                    || tokenProvider == null) {
                throw new IllegalArgumentException("Missing required arguments!");
            }
            this.application = application;
            this.envType = envType;
            this.appKey = appKey;
            this.appVersion = appVersion;
            this.deviceId = deviceId;
            this.tokenProvider = tokenProvider;
        }

        /**
         * @param transport 传输通道
         */
        public Builder setTransport(ChannelFactory transport) {
            this.transport = transport;
            return this;
        }

        /**
         * @param connectNodeProvider node获取策略
         */
        public Builder setConnectNodeProvider(NodeFetcher connectNodeProvider) {
            this.connectNodeProvider = connectNodeProvider;
            return this;
        }

        /**
         * @param autoReconnect 是否自动重连
         */
        public Builder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        /**
         * 设置通知回调所用的Handler
         *
         * @param handler 回调Handler
         */
        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * 设置平台适配器
         *
         * @param platformAdapter 平台适配器
         */
        public Builder setPlatformAdapter(ReconnectStrategy platformAdapter) {
            this.platformAdapter = platformAdapter;
            return this;
        }

        /**
         * 设置消息处理器
         *
         * @param messageCodec 消息处理器
         */
        public Builder setMessageCodec(PacketResponseListener messageCodec) {
            this.messageCodec = messageCodec;
            return this;
        }

        /**
         * 发送消息的监听器
         *
         * @param factory PacketTransport
         */
        public Builder setListenerFactory(PacketTransport factory) {
            listenerFactory = factory;
            return this;
        }

        /**
         * 连接超时时长 ms
         */
        public Builder setConnectTimeout(long connectTimeout) {
            // Clamps into the range MIN_TIMEOUT_MS to CONNECT_MAX_TIMEOUT_MS: 60000 becomes 30000,
            // 1000 becomes 5000, and 15000 is kept as given.
            connectTimeoutMs = connectTimeout;
            if (connectTimeoutMs > CONNECT_MAX_TIMEOUT_MS) {
                connectTimeoutMs = CONNECT_MAX_TIMEOUT_MS;
            }
            if (connectTimeoutMs < MIN_TIMEOUT_MS) {
                connectTimeoutMs = MIN_TIMEOUT_MS;
            }
            return this;
        }

        /**
         * 自定义上报器
         *
         * @param statReporter StatReporter 将会被包裹一层
         */
        public Builder setStatReporter(StatReporter statReporter) {
            this.statReporter = statReporter;
            return this;
        }

        /**
         * @param waitTimeout 发包等待回程超时时长. 默认30秒
         */
        public Builder setWaitTimeout(long waitTimeout) {
            // Unlike the connect timeout, this value is stored without clamping, so zero or
            // negative values reach EnvConfig unchanged.
            waitTimeoutMs = waitTimeout;
            return this;
        }

        /**
         * 自定义序列化方法
         */
        public Builder setSerializer(PacketFilter serializer) {
            this.serializer = serializer;
            return this;
        }

        /**
         * 创建{@link UccService}
         */
        public UccService build() {
            // Without a caller-supplied handler, callbacks are posted through the MainHandler
            // singleton.
            if (null == this.handler) {
                this.handler = MainHandler.getInstance();
            }
            // The env must exist before the defaults below, because the default reporter and node
            // fetcher take it. getAndIncrement gives the first service built in the process the id
            // 1, the next 2, and so on.
            final EnvConfig env = new EnvConfig(application, envType, deviceId, appKey, getIdSequence().getAndIncrement(), deviceId, connectTimeoutMs, waitTimeoutMs, autoReconnect, handler);
            LogDelegate.info(TAG, "环境 env = %s", env);
            // A custom or default reporter is always wrapped in a TraceReporter. The local of the
            // same name shadows the field from here on, so the defaults and the service receive
            // the wrapper.
            if (statReporter == null) {
                statReporter = new DefaultBizLogReporter(env);
            }
            TraceReporter statReporter = new TraceReporter(this.statReporter);

            // Each unset dependency gets a default here, and the default is written back into the
            // builder field. Calling build() again on the same builder therefore reuses these
            // instances, including ones constructed with the first build's env.
            if (null == this.connectNodeProvider) {
                connectNodeProvider = new DefaultConnectorFetcher(env, statReporter);
            }
            if (this.listenerFactory == null) {
                listenerFactory = new PacketRetryPolicy();
            }
            if (this.transport == null) {
                transport = new MqttChannelFactory();
            }
            if (this.serializer == null) {
                serializer = new AllowAllFilter();
            }
            if (this.channelFactory == null) {
                channelFactory = new HeartBeatPolicy();
            }
            if (this.platformAdapter == null) {
                platformAdapter = new ReconnectBackoffPolicy(application);
            }
            if (this.messageCodec == null) {
                messageCodec = new MessageLimiter();
            }
            // Wraps the caller's token provider together with the env and the traced reporter
            // before handing it to the service.
            TokenProviderProxy tokenProviderProxy = new TokenProviderProxy(env, tokenProvider, statReporter);
            // Argument order matters: the service constructor takes transport as the channel
            // factory, platformAdapter as the reconnect strategy, and the field channelFactory as
            // the heartbeat listener.
            return new UccServiceImpl(env,
                    this.transport,
                    this.connectNodeProvider,
                    this.platformAdapter,
                    this.listenerFactory,
                    this.serializer,
                    this.messageCodec,
                    this.channelFactory,
                    tokenProviderProxy,
                    statReporter
            );

        }
    }

    private final static String TAG = "UccSdk";


    /**
     * Lower bound applied by setConnectTimeout; the wait timeout has no bound.
     */
    private static final long MIN_TIMEOUT_MS = 5000;

    /**
     * 最大连接超时时长
     */
    private static final long CONNECT_MAX_TIMEOUT_MS = 30000;
    /**
     * 默认连接超时时长
     */
    private static final long CONNECT_TIMEOUT_MS = 15000;
    /**
     * 默认等待超时时长
     */
    private static final long WAIT_TIMEOUT_MS = 30000;
    /**
     * Shared by every Builder in the process; the atomic increment keeps ids distinct when
     * services are built from several threads.
     */
    private static final AtomicInteger ID_SEQUENCE = new AtomicInteger(1);

    public static AtomicInteger getIdSequence() {
        return ID_SEQUENCE;
    }

    /**
     * 设置日志代理
     */
    public static void setLogger(Logger3 logger) {
        // Process-wide: the delegate is replaced for all services, and shutdown of any service
        // resets it to null.
        LogDelegate.setDelegate(logger);
    }
}
