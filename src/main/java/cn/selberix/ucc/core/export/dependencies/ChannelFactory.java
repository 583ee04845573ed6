/*
 * Declares one factory method that builds a Transport from the environment, a looper, heartbeat
 * and token hooks, a trace reporter and channel event callbacks.
 */
package cn.selberix.ucc.core.export.dependencies;

import android.os.Looper;

import cn.selberix.ucc.core.connect.channel.ChannelEvents;
import cn.selberix.ucc.core.connect.channel.Transport;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.stat.TraceReporter;

public interface ChannelFactory {
    Transport createChannel(EnvConfig environment, Looper looper, HeartBeatListener heartBeatListener, ITokenProvider tokenProvider, TraceReporter statTracker, ChannelEvents events);
}
