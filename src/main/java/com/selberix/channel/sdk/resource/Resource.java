/*
 * Three constants naming the channel locations; their declared order fixes ordinal() and values().
 */
package com.selberix.channel.sdk.resource;

/** Where an APK keeps its channel: v1 zip comment or file, v2/v3 APK signing block. */
public enum Resource {
    v1, v2, v3
}
