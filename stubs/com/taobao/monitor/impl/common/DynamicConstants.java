// Stand-in for Taobao APM (not served by any registry): switches.
package com.taobao.monitor.impl.common;

public final class DynamicConstants {
    public static volatile boolean needFragment;
    public static volatile boolean needFragmentPop;
    public static volatile boolean needWeex;
    public static volatile boolean needSpecificViewAreaAlgorithm;
    public static volatile boolean needShadowAlgorithm;

    private DynamicConstants() {
    }
}
