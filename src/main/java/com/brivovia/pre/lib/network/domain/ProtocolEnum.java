/*
 * The scheme chosen for a request: plain HTTP or HTTPS.
 */
package com.brivovia.pre.lib.network.domain;

public enum ProtocolEnum {
    HTTP, HTTPSECURE
}
