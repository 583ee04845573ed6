/*
 * Sets up the app's messaging channels. initialize starts stats and the AgooAdapter channel from a
 * DiablobaseMessagingSettings, registers private data protocols from its observer map, and reports
 * success or failure to DiablobaseMonitor without rethrowing. initializePushSdk builds a second
 * channel, a UccService kept in the uccService field. Until that call has run, subscribing,
 * unsubscribing, connecting and disconnecting do nothing. unInitialize shuts down the AgooAdapter
 * channel and, if one was created, the UccService.
 */
package com.r2.diablo.base.cloudmessage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.selberix.ucc.api.export.UccSdk;
import cn.selberix.ucc.api.export.UccService;
import cn.selberix.ucc.core.export.constants.EnvType;
import cn.selberix.ucc.core.export.dependencies.ITokenProvider;
import cn.selberix.ucc.core.export.dependencies.impl.LogPrinter;
import cn.selberix.ucc.core.export.entity.Packet;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.cloudmessage.stat.AgooStat;
import com.r2.diablo.base.config.DiablobaseRemoteConfig;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.r2.diablo.base.monitor.DiablobaseMonitor;
import com.taobao.accs.utl.ALog;

import java.util.Objects;

/**
 * 封装消息通道能力，并提供给外部调用的接口
 * <p>
 * 1. 初始化及 uninit
 * 2. 消息统计
 */
public class DiablobaseMesssaging {

    private DiablobaseApp diablobaseApp;
    private DiablobaseLocalStorage diablobaseLocalStorage;
    /**
     * Stays null until initializePushSdk runs, and every UCC method checks it first.
     */
    private UccService uccService;

    public DiablobaseMesssaging(
            @Nullable DiablobaseApp diablobaseApp,
            @Nullable DiablobaseLocalStorage diablobaseLocalStorage) {

        this.diablobaseApp = diablobaseApp;
        this.diablobaseLocalStorage = diablobaseLocalStorage;
    }

    /**
     * Returns the registered DiablobaseMesssaging component.
     */

    @NonNull
    public static DiablobaseMesssaging getInstance() {
        // Throws NullPointerException with this message when no component is registered, so
        // callers never get null.
        DiablobaseMesssaging instance = DiablobaseApp.getInstance().get(DiablobaseMesssaging.class);
        Objects.requireNonNull(instance, "DiablobaseMesssaging component is not present.");
        return instance;
    }

    /**
     * @param protocol 协议
     */
    private void registerPrivateDataProtocol(String protocol) {
        // isPrivateDataProtocol later checks against the protocols registered here.
        AgooMsgDispatcher.getInstance().registerPrivateDataProtocol(protocol);
    }


    public void initialize(DiablobaseMessagingSettings messagingSettings) {
        // Taken before any work starts, so the success report and the failure report cover the
        // same time span.
        long initStartTime = System.currentTimeMillis();
        try {
            Context context = DiablobaseApp.getInstance().get(Context.class);
            // AgooStat is set up before the adapter and gets the same messageStat instance.
            AgooStat.getInstance().init(messagingSettings.getMessageStat());
            //如果为 debug 版本则不使用 TLog
            if (DiablobaseApp.getInstance().getOptions().isDebug()) {
                ALog.setUseTlog(false);
                anet.channel.util.a_2.l(false);
            }

            // init runs before initAgoo with the same settings, and initAgoo also gets the context
            // and the observer map.
            AgooAdapter.getInstance().init(messagingSettings.getMessageStat(), messagingSettings);
            AgooAdapter.getInstance().initAgoo(context, messagingSettings.isSyncInit(), messagingSettings.observerMap);
            if (messagingSettings.observerMap != null) {
                for (String[] key : messagingSettings.observerMap.keySet()) {
                    // Empty key arrays are skipped; for a key such as {"chat","v2"}, only "chat"
                    // is registered.
                    if (key.length > 0) {
                        registerPrivateDataProtocol(key[0]);
                    }
                }
            }
            // The return value is discarded; the call only looks up the remote config component.
            DiablobaseRemoteConfig.getInstance();
            // The performance monitor may be missing, so each report is guarded, and without
            // braces the if covers only the next statement.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null)
                // 推送初始化
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(
                        "MessagingInit",
                        true,
                        initStartTime,
                        System.currentTimeMillis());
        } catch (Exception e) {
            // Any exception from the steps above ends up here. It is reported as a failed
            // MessagingInit with code "-1" and is not rethrown, so the caller cannot tell that
            // setup failed.
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null)
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("MessagingInit",
                        false,
                        initStartTime,
                        System.currentTimeMillis()
                );
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null)
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError(
                        "MessagingInit",
                        "-1",
                        e.getLocalizedMessage()
                );
        }
    }


    /**
     * 初始化推送 SDK
     */
    public void initializePushSdk(final String appKey, final String appSecret, final UccPushSdkTokenProvider pushSdkTokenProvider) {
        int topEnv = DiablobaseApp.getInstance().getOptions().getMTopEnv();
        boolean isDebug = DiablobaseApp.getInstance().getOptions().isDebug();
        // Only an environment value of exactly 0 selects PROD; any other value, such as 1 or 2,
        // selects DAILY.
        EnvType envType = topEnv == 0 ? EnvType.PROD : EnvType.DAILY;

        // Each call builds a new service and replaces the stored one, and auto-reconnect is on
        // only when isDebug is true.
        uccService = new UccSdk.Builder(
                DiablobaseApp.getInstance().getApplication(),
                envType,
                appKey,
                DiablobaseApp.getInstance().getOptions().getAppVersion(),
                DiablobaseApp.getInstance().getOptions().getUtdid(),
                new ITokenProvider() {
                    @Override
                    public void fetchToken(cn.selberix.ucc.core.export.callback.DataCallback2<Token> dataCallback2) {
                        // The provider is called from inside the SDK's token request, and a null
                        // token is reported as error -1 instead of being passed on.
                        UccPushToken token = pushSdkTokenProvider.fetchToken();

                        if (token != null) {
                            dataCallback2.onData2(
                                    new ITokenProvider.Token(token.getToken(), token.getExpireTime())
                            );
                        } else {
                            dataCallback2.onError2(-1, "网络错误");
                            L.e("UccPushSDk # fetchToken error,网络错误");
                        }
                    }
                })
                .setAutoReconnect(isDebug)
                .build();
        // Logging follows the same debug flag as auto-reconnect.
        UccSdk.setLogger(new LogPrinter(isDebug));


        // The listener only logs lifecycle events and changes no state.
        uccService.addConnectListener(new cn.selberix.ucc.core.export.listener.connect.ConnectionListener() {
            @Override
            public void onConnect() {
                L.d("UccPushSDk->pushService#onConnect");
            }

            @Override
            public void onDisconnect() {
                L.d("UccPushSDk->pushService#onDisconnect");
            }

            @Override
            public void onKickOff() {
                L.d("UccPushSDk->pushService#onKickOff");
            }

            @Override
            public void onStart() {
                L.d("UccPushSDk->pushService#onStart");
            }

            @Override
            public void onStop() {
                L.d("UccPushSDk->pushService#onStop");
            }
        });
    }

    /**
     * 是否是自定义数据协议
     */
    public boolean isPrivateDataProtocol(String type) {
        // Delegates to the dispatcher that initialize registers observer-map protocols with.
        return AgooMsgDispatcher.getInstance().isAgooPrivateDataProtocol(type);
    }


    /**
     * 重新初始化消息通道
     */
    public void reInitialize() {
        // Re-initializes through the adapter alone and does not read the settings again here.
        AgooAdapter.getInstance().reInitAgoo();
    }

    public void registerUccDataProtocol(final String topic, final UccDataProtocolCallBack receiver) {
        if (uccService != null) {
            // If initializePushSdk has not run, the subscription is dropped without notice, so
            // that call must come first.
            uccService.subscribe(topic, new cn.selberix.ucc.core.export.listener.receive.ReceiveListener() {
                @Override
                public void onReceiveData(byte[] data) {
                    // The topic is passed back with the payload, so one callback can serve several
                    // topics.
                    receiver.onReceived(topic, data);
                }

                @Override
                public void onReceiveReq(String reqId, byte[] data) {
                    // Request packets are answered with code 0 and a fixed message, and their data
                    // is not passed to the receiver.
                    uccService.sendPacket2(Packet.obtainRsp(topic, reqId, 0, "客户端处理成功"), null);
                }
            });
        }
    }

    public void connectUccPushService() {
        if (uccService != null) {
            // Does nothing before initializePushSdk has run.
            uccService.connect();
        }
    }

    public void disConnectUccPushService() {
        if (uccService != null) {
            uccService.disconnect();
        }
    }

    public void unRegisterUccDataProtocol(String topic) {
        if (uccService != null) {
            uccService.unsubscribe(topic);
        }
    }

    public UccService getUccPushService() {
        // Returns null if initializePushSdk has not run.
        return uccService;
    }


    /**
     * 销毁
     */
    public void unInitialize() {
        // The adapter is always shut down, while the UCC service is shut down only if it was
        // created.
        AgooAdapter.getInstance().unInitAgoo();

        if (uccService != null) {
            uccService.shutdown();
        }
    }
}
