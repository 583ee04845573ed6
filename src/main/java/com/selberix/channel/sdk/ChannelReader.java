/*
 * Reads channel values from an APK path within one read's context.
 */
package com.selberix.channel.sdk;

/** Reads the channel values a packer wrote into an APK. */
public interface ChannelReader {
    Result read(String apk, ChannelContext context);
}
