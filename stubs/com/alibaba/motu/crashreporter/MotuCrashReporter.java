// Stand-in for Motu crash reporting (not served by any registry). enable() installs an uncaught
// exception handler: a crash's record (app identity, thread, stack, current page, the custom keys
// of addNativeHeaderInfo and every crash listener's fields) is written as JSON to
// <files>/motu/crash_<time>.json, the send listener is told, and the previous handler runs.
package com.alibaba.motu.crashreporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The configure argument of enable is never read, so its switches for debug output, log dumps, ANR
 * catching and deduplication change nothing here, whereas Motu acts on them; only Java exceptions
 * that reach the default uncaught handler are recorded, and native crashes and ANRs, which Motu
 * also reports, are not caught.
 */
public class MotuCrashReporter {
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();

    private final List<IUTCrashCaughtListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private final Map<String, String> app = new LinkedHashMap<>();
    private volatile ICrashReportSendListener sendListener;
    private volatile Context context;
    private volatile String currentPage;
    private Thread.UncaughtExceptionHandler previous;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void enable(Context context, String appId, String appKey, String appVersion,
                                    String channel, String utdid, ReporterConfigure configure) {
        this.context = context;
        app.put("appId", appId);
        app.put("appKey", appKey);
        app.put("appVersion", appVersion);
        app.put("channel", channel);
        app.put("utdid", utdid);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof Handler)) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(new Handler());
        }
    }

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCrashReportSendListener(ICrashReportSendListener listener) {
        sendListener = listener;
    }

    public void setUserNick(String userNick) {
        if (userNick != null) {
            app.put("userNick", userNick);
        }
    }

    public void addNativeHeaderInfo(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    /** Keeps the resumed page's name for the record. */
    public void registerLifeCallbacks(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentPage = activity.getClass().getName();
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle state) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    private final class Handler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Map<String, Object> report = new LinkedHashMap<>(app);
            report.put("thread", thread.getName());
            report.put("stack", Log.getStackTraceString(throwable));
            report.put("page", currentPage);
            report.putAll(headers);
            for (IUTCrashCaughtListener listener : listeners) {
                try {
                    Map<String, Object> extra = listener.onCrashCaught(thread, throwable);
                    if (extra != null) {
                        report.putAll(extra);
                    }
                } catch (Throwable e) {
                    Log.e("MotuCrashReporter", "crash listener failed", e);
                }
            }
            boolean recorded = false;
            try {
                File dir = new File(context.getFilesDir(), "motu");
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".json"))) {
                    out.write(JSON.toJSONString(report).getBytes(StandardCharsets.UTF_8));
                }
                recorded = true;
            } catch (Exception e) {
                Log.e("MotuCrashReporter", "crash not recorded", e);
            }
            if (sendListener != null) {
                sendListener.afterSend(recorded, report);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
