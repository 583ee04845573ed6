package com.selberix.channel.sdk;

/** Writes channel values into an APK (the packer's side; the app only registers writers). */
public interface ChannelWriter {
}
