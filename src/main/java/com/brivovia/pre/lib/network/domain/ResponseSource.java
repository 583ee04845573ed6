/*
 * Serializable holder tying a response to the context of the request that produced it, with a
 * sequence number and a flag that starts as true.
 */
package com.brivovia.pre.lib.network.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ResponseSource implements Serializable {

    public SdkNetworkContext networkContext;
    public String seqNo;
    public boolean requireConnection = true;

    public ResponseSource(@NonNull SdkNetworkContext sdkNetworkContext) {
        this.networkContext = sdkNetworkContext;
    }
}
