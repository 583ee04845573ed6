/*
 * Offers the crash component's public API. getInstance looks the component up in DiablobaseApp's
 * registry. Both initialize overloads start InitMotuCrashDelegate from DiablobaseApp options, time
 * the call, and report success or failure to DiablobaseMonitor's performance and error monitors
 * when those exist. The settings overload can override the app key and uuid and supplies the two
 * listeners. log and recordException forward to BizErrorStat. setUserId and every setCustomKey
 * overload forward to the delegate, with each non-String value first turned into a String.
 */
package com.r2.diablo.base.crashlytics;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.r2.diablo.arch.crash.InitMotuCrashDelegate;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.monitor.DiablobaseMonitor;

import java.util.Objects;

public class DiablobaseCrashlytics {

  @NonNull
  public static DiablobaseCrashlytics getInstance() {
    DiablobaseCrashlytics diablobaseCrashlytics =
            DiablobaseApp.getInstance().get(DiablobaseCrashlytics.class);
    // If the registrar has not put this component into the app, this throws NullPointerException
    // with the message instead of returning null.
    Objects.requireNonNull(diablobaseCrashlytics, "DiablobaseCrashlytics component is not present.");
    return diablobaseCrashlytics;
  }

  public void initialize() {
    // The start time is taken before the try block, so success and failure both report the same
    // span in milliseconds.
    long initStartMs = System.currentTimeMillis();
    try {
      // Both listener arguments are null here; only the settings overload passes crash listeners.
      InitMotuCrashDelegate.init(DiablobaseApp.getInstance().getApplication(),
              DiablobaseApp.getInstance().getOptions().getAppKey(),
              DiablobaseApp.getInstance().getOptions().getAppVersion(),
              String.valueOf(DiablobaseApp.getInstance().getOptions().getAppVersionCode()),
              DiablobaseApp.getInstance().getOptions().getBuildId(),
              DiablobaseApp.getInstance().getOptions().getChannelId(),
              DiablobaseApp.getInstance().getOptions().getUuid(),
              DiablobaseApp.getInstance().getOptions().getUtdid(),
              null, null,
              DiablobaseApp.getInstance().getOptions().isDebug());
      // The monitor is optional; a missing monitor skips timing but does not fail init.
      if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
        DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("CrashlyticsInit",
                true, initStartMs, System.currentTimeMillis());
      }
    } catch (Exception e) {
      // Only Exception is caught, so an Error thrown by init escapes uncaught. On failure, timing
      // is sent with false, and the error monitor gets code "-1" and the exception's localized
      // message.
      if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
        DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("CrashlyticsInit",
                false, initStartMs, System.currentTimeMillis());
      }
      if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
        DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError(
                "CrashlyticsInit", "-1", e.getLocalizedMessage());
      }
    }
  }

  /**
   * The message becomes an error report through BizErrorStat; it is not written to a local log.
   */
  public void log(@NonNull String msg) {
    BizErrorStat.statAndroidErrorLog(msg);
  }

  public void recordException(@NonNull Throwable e) {
    BizErrorStat.statAndroidError(e);
  }

  /**
   * Every overload stores a String, so a boolean key holds "true" or "false".
   */
  public void setCustomKey(@NonNull String key, boolean value) {
    InitMotuCrashDelegate.setCustomKey(key, Boolean.toString(value));
  }

  public void setUserId(@NonNull String userId) {
    InitMotuCrashDelegate.updateUserNick(userId);
  }

  /**
   * Double.toString gives 1.5 as "1.5" and 1e10 as "1.0E10".
   */
  public void setCustomKey(@NonNull String key, double value) {
    InitMotuCrashDelegate.setCustomKey(key, Double.toString(value));
  }

  public void setCustomKey(@NonNull String key, float value) {
    InitMotuCrashDelegate.setCustomKey(key, Float.toString(value));
  }

  /**
   * For example, 42 is stored as "42".
   */
  public void setCustomKey(@NonNull String key, int value) {
    InitMotuCrashDelegate.setCustomKey(key, Integer.toString(value));
  }

  public void setCustomKey(@NonNull String key, long value) {
    InitMotuCrashDelegate.setCustomKey(key, Long.toString(value));
  }

  public void setCustomKey(@NonNull String key, @NonNull String value) {
    InitMotuCrashDelegate.setCustomKey(key, value);
  }

  /**
   * A null settings object throws NullPointerException at getAppKey inside the try, so it is
   * caught and reported as an init failure.
   */
  public void initialize(DiablobaseCrashlyticsSettings settings) {
    long initStartMs = System.currentTimeMillis();
    try {
      // TextUtils.isEmpty treats null and "" alike, so either one falls back to the options app
      // key. Uuid, below, is checked only for null, so a "" uuid is passed on. Version, build,
      // channel and utdid are always taken from options; the matching settings fields are not read
      // here.
      String appKey = !TextUtils.isEmpty(settings.getAppKey()) ? settings.getAppKey(): DiablobaseApp.getInstance().getOptions().getAppKey();
      InitMotuCrashDelegate.init(DiablobaseApp.getInstance().getApplication(),
              appKey,
              DiablobaseApp.getInstance().getOptions().getAppVersion(),
              String.valueOf(DiablobaseApp.getInstance().getOptions().getAppVersionCode()),
              DiablobaseApp.getInstance().getOptions().getBuildId(),
              DiablobaseApp.getInstance().getOptions().getChannelId(),
              settings.getUuid() != null ? settings.getUuid(): DiablobaseApp.getInstance().getOptions().getUuid(),
              DiablobaseApp.getInstance().getOptions().getUtdid(),
              settings.getCrashCaughtListener(), settings.getCrashReportSendListener(),
              DiablobaseApp.getInstance().getOptions().isDebug());

      if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
        DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("CrashlyticsInit",
                true, initStartMs, System.currentTimeMillis());
      }
    } catch (Exception e) {
      if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
        DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime("CrashlyticsInit",
                false, initStartMs, System.currentTimeMillis());
      }

      if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
        DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError(
                "CrashlyticsInit", "-1", e.getLocalizedMessage());
      }
    }
  }
}
