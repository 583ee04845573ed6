// Stand-in for the HA crash SDK's com.alibaba.ha.bizerrorreporter.module.AggregationType (outside
// SDK, not served).
package com.alibaba.ha.bizerrorreporter.module;

public enum AggregationType {
    STACK, CONTENT
}
