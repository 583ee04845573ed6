// Stand-in for Motu crash reporting (not served by any registry): told when a crash's report is
// done (here: recorded on disk, as nothing is sent).
package com.alibaba.motu.crashreporter;

import java.util.Map;

public interface ICrashReportSendListener {
    String getName();

    void afterSend(boolean isSuccess, Map<String, Object> report);
}
