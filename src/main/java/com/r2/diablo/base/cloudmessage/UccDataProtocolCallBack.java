/*
 * A single method that receives the topic name and its payload as raw bytes.
 */
package com.r2.diablo.base.cloudmessage;

/**
 * Receives the data that the long connection delivers on one topic.
 */
public interface UccDataProtocolCallBack {
    void onReceived(String topic, byte[] data);
}
