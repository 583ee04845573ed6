/*
 * Keep-alive ping sender for the Paho client, built on java.util.Timer. init must receive the
 * ClientComms before start, which creates a timer named after the client id and schedules the
 * first check after the keep-alive interval. Later checks come through schedule, and stop cancels
 * the timer. Each PingTask asks ClientComms to check activity, passing this object as the callback
 * whose success and failure handlers only log.
 */
package cn.selberix.ucc.core.export.dependencies.impl.mqtt;

import java.util.Timer;
import java.util.TimerTask;

import cn.selberix.ucc.tools.log.LogDelegate;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

public class TimerPingSender implements MqttPingSender, IMqttActionListener {
    private static final String TAG = "DebugPingSender";
    private ClientComms clientComms;
    private Timer pingTimer;

    public TimerPingSender() {
    }

    @Override
    public void init(ClientComms comms) {
        if(comms == null) {
            throw new IllegalArgumentException("ClientComms cannot be null.");
        } else {
            this.clientComms = comms;
        }
    }

    @Override
    public void start() {
        String clientid = this.clientComms.getClient().getClientId();
        this.pingTimer = new Timer("MQTT Ping: " + clientid);
        // There is no null check here, so calling start before init fails with a
        // NullPointerException.
        this.pingTimer.schedule(new PingTask(), this.clientComms.getKeepAlive());
    }

    @Override
    public void stop() {
        if(this.pingTimer != null) {
            this.pingTimer.cancel();
        }

    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // Requires start to have run; after stop, the cancelled Timer rejects new tasks with an
        // IllegalStateException.
        this.pingTimer.schedule(new PingTask(), delayInMilliseconds);
    }

    @Override
    public void onFailure(IMqttToken token, Throwable throwable) {
        LogDelegate.debug(TAG, "没有收到pong");
    }

    @Override
    public void onSuccess(IMqttToken token) {
        LogDelegate.debug(TAG, "收到pong");
    }

    public class PingTask extends TimerTask {
        private PingTask() {
        }

        @Override
        public void run() {
            clientComms.checkForActivity(TimerPingSender.this);
        }
    }
}
