/*
 * Runs one Paho MQTT client at a time for the channel. connect fetches a token, then open builds
 * and connects a client on the looper's handler, and it reports success only after the
 * subscription to the down topic succeeds. send publishes packets while that client is connected.
 * close, or a lost connection, detaches the client and closes it on a pool thread. The volatile
 * client field is the shared state: it names the current client, and a loss reported by any other
 * client is ignored.
 */
package cn.selberix.ucc.core.export.dependencies.impl.mqtt;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.selberix.ucc.ResourceIds;
import cn.selberix.ucc.core.connect.channel.ChannelEvents;
import cn.selberix.ucc.core.connect.channel.Transport;
import cn.selberix.ucc.core.connect.connectnode.ConnectNode;
import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.core.export.callback.ResultCallback;
import cn.selberix.ucc.core.export.dependencies.ITokenProvider;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The MQTT channel (Paho). It logs in with the client's identity as user name and the token from
 * the token provider as password, then subscribes to its down topic
 * "ucc/&lt;appId&gt;/&lt;identity&gt;/down", where the server publishes the packets for this
 * client; it publishes its own packets to "ucc/&lt;appId&gt;/&lt;identity&gt;/up". The identity
 * stands there percent-encoded ({@link Uri#encode}), as a utdid may hold '+' or '/'. Each MQTT
 * message is one packet as JSON (see {@link Packet#toJson()}), sent with QoS 1. A failed connect
 * reports 3000 when the token is missing or refused, 1005 when the broker can't be reached or
 * refuses, and Paho's reason code otherwise.
 */
public class MqttConnection implements Transport {

    private static final String TAG = "[ucc]MqttConnection";
    /**
     * QoS 1 means at-least-once delivery; it is used both for the subscription and for every
     * publish.
     */
    private static final int QOS = 1;
    /** Closing a client waits on the network: it is done off the machine's thread. */
    private static final ExecutorService CLOSER = Executors.newCachedThreadPool();

    private final EnvConfig env;
    private final Handler handler;
    private final ITokenProvider tokenProvider;
    private final ChannelEvents events;
    /**
     * Holds only the client opened last; it is cleared by close and by that client's loss.
     */
    private volatile MqttAsyncClient client;

    public MqttConnection(EnvConfig env, Looper looper, ITokenProvider tokenProvider, ChannelEvents events) {
        this.env = env;
        // Work that follows the token fetch is posted here, so open runs on the thread of the
        // looper the factory passed in.
        this.handler = new Handler(looper);
        this.tokenProvider = tokenProvider;
        this.events = events;
    }

    public static String downTopic(EnvConfig env) {
        // Example: appId "a1" and identity "u+1" give "ucc/a1/u%2B1/down".
        return "ucc/" + env.appId + "/" + Uri.encode(env.identity) + "/down";
    }

    public static String upTopic(EnvConfig env) {
        return "ucc/" + env.appId + "/" + Uri.encode(env.identity) + "/up";
    }

    @Override
    public void connect(final ConnectNode server, final ResultCallback callback) {
        // The token provider answers asynchronously. A failure is reported as 3000 straight from
        // its callback, while a token is first handed to the handler and only then does open run.
        tokenProvider.fetchToken(new DataCallback2<ITokenProvider.Token>() {
            @Override
            public void onData2(final ITokenProvider.Token token) {
                handler.post(() -> open(server, token, callback));
            }

            @Override
            public void onError2(int code, String errorMsg, Object... args) {
                callback.onError(3000, errorMsg);
            }
        });
    }

    private void open(ConnectNode server, ITokenProvider.Token token, final ResultCallback callback) {
        // A token object without its text counts as a token failure, 3000, just like a fetch
        // error.
        if (token == null || token.token == null) {
            callback.onError(3000, env.getString(ResourceIds.StringIds.null_token));
            return;
        }
        MqttConnectOptions options = MqttOptionsFactory.buildConnectOptions(server, env.identity, token.token);
        // A null result from MqttOptionsFactory is reported as the generic 4000 code, and no
        // client is created.
        if (options == null) {
            callback.onError(4000, env.getString(ResourceIds.StringIds.state_connect_fail));
            return;
        }
        try {
            // The client id joins appId, identity and serviceId with '/'; the session is kept only
            // in memory.
            final MqttAsyncClient mqttClient = new MqttAsyncClient(server.getUrl(),
                    env.appId + "/" + env.identity + "/" + env.serviceId, new MemoryPersistence(), new TimerPingSender());
            mqttClient.setCallback(new MqttCallbackProxy(this, mqttClient, events));
            // The client is stored before connecting, so close and onConnectionLost already refer
            // to it while the attempt is pending; send still refuses it until isConnected is true.
            client = mqttClient;
            LogDelegate.debug(TAG, "connect %s", server.getUrl());
            mqttClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // The caller's success waits for the subscription, so a channel reported
                        // as open already receives the packets published to its down topic.
                        mqttClient.subscribe(downTopic(env), QOS, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                callback.onSuccess();
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                callback.onError(codeOf(exception), String.valueOf(exception));
                            }
                        });
                    } catch (MqttException | IllegalArgumentException e) {
                        callback.onError(codeOf(e), String.valueOf(e));
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    callback.onError(codeOf(exception), String.valueOf(exception));
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            callback.onError(codeOf(e), String.valueOf(e));
        }
    }

    /**
     * Maps a failure to the channel's codes: anything that is not an MqttException gives 4000,
     * authentication failures give 3000, an unreachable or refusing broker gives 1005, and every
     * other Paho reason code passes through unchanged.
     */
    private static int codeOf(Throwable exception) {
        if (!(exception instanceof MqttException)) {
            return 4000;
        }
        int reason = ((MqttException) exception).getReasonCode();
        switch (reason) {
            case MqttException.REASON_CODE_FAILED_AUTHENTICATION:
            case MqttException.REASON_CODE_NOT_AUTHORIZED:
                return 3000;
            case MqttException.REASON_CODE_BROKER_UNAVAILABLE:
            case MqttException.REASON_CODE_SERVER_CONNECT_ERROR:
                return 1005;
            default:
                return reason;
        }
    }

    @Override
    public void send(final Packet packet) {
        // The volatile field is read once, so the null check and the publish act on the same
        // client even if close runs meanwhile.
        MqttAsyncClient mqttClient = client;
        if (mqttClient == null || !mqttClient.isConnected()) {
            events.onError(packet, 2001, env.getString(ResourceIds.StringIds.channel_no_connect));
            return;
        }
        try {
            // The packet goes out as its JSON in UTF-8 with retained set to false, so the broker
            // keeps no copy for later subscribers.
            mqttClient.publish(upTopic(env), packet.toJson().getBytes(StandardCharsets.UTF_8), QOS, false, null,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // Once the broker accepts it, the sent packet itself is passed back
                            // through events.onPacket.
                            events.onPacket(packet);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            events.onError(packet, 2003, env.getString(ResourceIds.StringIds.channel_send_fail));
                        }
                    });
        } catch (MqttException e) {
            // An asynchronous publish failure and a synchronous MqttException both report 2003 for
            // that packet.
            events.onError(packet, 2003, env.getString(ResourceIds.StringIds.channel_send_fail));
        }
    }

    @Override
    public void close() {
        MqttAsyncClient mqttClient = client;
        // The field is cleared before the release, so a later loss from the old client fails the
        // identity check in onConnectionLost and raises no auto disconnect.
        client = null;
        release(mqttClient);
    }

    /** Paho lost the connection of a client; only the current one's loss is an auto disconnect. */
    public void onConnectionLost(MqttAsyncClient lost) {
        // A loss from a client that was already closed or replaced is dropped; only the current
        // client's loss clears the field and reports one auto disconnect.
        if (lost != client) {
            return;
        }
        client = null;
        release(lost);
        events.onAutoDisconnect();
    }

    private static void release(final MqttAsyncClient mqttClient) {
        if (mqttClient == null) {
            return;
        }
        // Detaching the callback first stops the closing client from raising further events
        // through its proxy.
        mqttClient.setCallback(null);
        CLOSER.execute(() -> {
            try {
                if (mqttClient.isConnected()) {
                    // A quiesce time of 0 drops pending work at once, and the disconnect waits at
                    // most 1000 ms.
                    mqttClient.disconnectForcibly(0, 1000);
                }
                // close(true) forces the close even if the client is not fully disconnected; a
                // failure here is only logged.
                mqttClient.close(true);
            } catch (MqttException e) {
                LogDelegate.warn(TAG, "close %s", e);
            }
        });
    }
}
