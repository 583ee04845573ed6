// Stand-in for WindVane's crash listener (not served by any registry): adds the web container's
// fields to a crash record; this web view keeps none, so it adds none.
package android.taobao.windvane.extra.crash;

import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;

import java.util.HashMap;
import java.util.Map;

public class WVUTCrashCaughtListener implements IUTCrashCaughtListener {
    @Override
    public Map<String, Object> onCrashCaught(Thread thread, Throwable throwable) {
        return new HashMap<>();
    }
}
