package com.selberix.channel.sdk.resource.writer;

import com.selberix.channel.sdk.ChannelWriter;

/** The zip-comment writer of a v1 (comment) APK; only the packer writes. */
public class CommentWriter implements ChannelWriter {
}
