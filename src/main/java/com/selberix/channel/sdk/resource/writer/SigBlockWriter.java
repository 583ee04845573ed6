package com.selberix.channel.sdk.resource.writer;

import com.selberix.channel.sdk.ChannelWriter;

/** The signing-block writer of a v2 APK; only the packer writes. */
public class SigBlockWriter implements ChannelWriter {
}
