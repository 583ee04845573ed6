// Stand-in for Taobao APM (not served by any registry): page-visible algorithms.
package com.taobao.monitor.impl.common;

public final class PageVisibleAlgorithm {
    public static final int DEFAULT = 0;
    public static final int SHADOW = 1;

    private PageVisibleAlgorithm() {
    }
}
