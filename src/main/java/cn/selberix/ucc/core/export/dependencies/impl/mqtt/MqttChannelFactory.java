/*
 * Factory that hands the channel an MQTT transport. Each createChannel call builds a fresh
 * MqttConnection bound to the given environment, looper, token provider and event sink, so no
 * client is shared between channels.
 */
package cn.selberix.ucc.core.export.dependencies.impl.mqtt;

import android.os.Looper;

import cn.selberix.ucc.core.connect.channel.ChannelEvents;
import cn.selberix.ucc.core.connect.channel.Transport;
import cn.selberix.ucc.core.export.dependencies.ChannelFactory;
import cn.selberix.ucc.core.export.dependencies.HeartBeatListener;
import cn.selberix.ucc.core.export.dependencies.ITokenProvider;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.stat.TraceReporter;

/**
 * The default transport: an MQTT connection.
 */
public class MqttChannelFactory implements ChannelFactory {

    @Override
    public Transport createChannel(EnvConfig environment, Looper looper, HeartBeatListener heartBeatListener, ITokenProvider tokenProvider, TraceReporter statTracker, ChannelEvents events) {
        return new MqttConnection(environment, looper, tokenProvider, events);
    }
}
