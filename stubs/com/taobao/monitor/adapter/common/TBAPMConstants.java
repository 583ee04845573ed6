// Stand-in for Taobao APM (not served by any registry): switches.
package com.taobao.monitor.adapter.common;

public final class TBAPMConstants {
    public static volatile boolean open = true;
    public static volatile int defaultPageVisibleAlgorithm;

    private TBAPMConstants() {
    }
}
