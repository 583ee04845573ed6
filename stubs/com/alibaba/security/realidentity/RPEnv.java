// Stand-in for the real-person SDK's com.alibaba.security.realidentity.RPEnv (not served by any
// registry): the service environment.
package com.alibaba.security.realidentity;

public enum RPEnv {
    ONLINE, PRE, DAILY
}
