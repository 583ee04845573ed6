/*
 * Bridges Paho MQTT client callbacks to the connection layer. Message payloads go to the channel
 * as raw bytes, and a lost connection is reported back to the owning MqttConnection.
 */
package cn.selberix.ucc.core.export.dependencies.impl.mqtt;

import cn.selberix.ucc.core.connect.channel.ChannelEvents;
import cn.selberix.ucc.tools.log.LogDelegate;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

public class MqttCallbackProxy implements MqttCallback{

    private static final String TAG = "[ucc]MqttCallbackProxy";

    private final MqttConnection owner;
    /**
     * Passed back on connection loss so the owner can tell which client dropped.
     */
    private final MqttAsyncClient mqttClient;
    private final ChannelEvents channel;

    public MqttCallbackProxy(MqttConnection owner, MqttAsyncClient mqttClient, ChannelEvents channel) {
        this.owner = owner;
        this.mqttClient = mqttClient;
        this.channel = channel;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        LogDelegate.debug(TAG, "messageArrived()");
        // The topic is ignored, so messages from every subscribed topic reach the channel the same
        // way.
        channel.onBytes(message.getPayload());
    }

    @Override
    public void connectionLost(Throwable throwable) {
        LogDelegate.debug(TAG, "connectionLost() called with: throwable = [ %s ]", throwable);
        owner.onConnectionLost(mqttClient);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

}
