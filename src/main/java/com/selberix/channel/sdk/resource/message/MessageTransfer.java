/*
 * Converts between a signing-block value's bytes and a string map, one method each way.
 */
package com.selberix.channel.sdk.resource.message;

import java.util.Map;

/** The form channel values take in a signing block. */
public interface MessageTransfer {
    Map<String, String> parse(byte[] bytes);

    byte[] serialize(Map<String, String> config);
}
