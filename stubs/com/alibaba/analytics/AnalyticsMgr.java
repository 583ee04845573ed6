// Stand-in for the UT analytics SDK's com.alibaba.analytics.AnalyticsMgr (outside SDK, not served).
package com.alibaba.analytics;

public class AnalyticsMgr {
    public static boolean isDebug = false;
}
