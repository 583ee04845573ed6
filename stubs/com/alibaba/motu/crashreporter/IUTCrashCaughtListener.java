// Stand-in for Motu crash reporting (not served by any registry): adds its fields to a crash's
// record.
package com.alibaba.motu.crashreporter;

import java.util.Map;

public interface IUTCrashCaughtListener {
    Map<String, Object> onCrashCaught(Thread thread, Throwable throwable);
}
