// Stand-in for the real-person SDK's com.alibaba.security.realidentity.RPEventListener (not served
// by any registry): told the outcome of a face check.
package com.alibaba.security.realidentity;

public abstract class RPEventListener {
    public abstract void onFinish(RPResult result, String code, String extra);
}
