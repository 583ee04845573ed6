/*
 * A gate that a procedure runs before its readers.
 */
package com.selberix.channel.sdk;

/** Checks that an APK carries the signature form its readers need. */
public interface Checker {
    Result check(String apk, ChannelContext context);
}
