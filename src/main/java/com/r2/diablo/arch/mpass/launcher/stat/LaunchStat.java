/*
 * Records launch milestones on the uptime clock and logs the phase durations at most once per
 * process. One lazily created instance holds all timestamps. The constructor reads the process
 * start time on API 24+. The static recordLaunchStartTime sets the launch start, and
 * onLaunchChanged fills in the displayed and interactive times from APM stage callbacks. Stage 4
 * triggers the summary log. All values come from the same uptime clock, so the differences are
 * comparable.
 */
package com.r2.diablo.arch.mpass.launcher.stat;

import android.os.Build;
import android.os.SystemClock;

import com.r2.diablo.arch.library.base.log.L;
import com.taobao.application.common.Apm;

public class LaunchStat implements Apm.OnAppLaunchListener {

  /**
   * Created on the first getInstance call and shared by the static recorder and the APM listener.
   */
  private static LaunchStat sInstance;

  /**
   * Static, so the summary is logged once even if stage 4 is delivered again.
   */
  private static boolean sPrinted = false;

  /**
   * 进程启动
   */
  private long processStartTime;
  /**
   * 启动开始
   */
  private long launchStartTime;
  /**
   * 可见
   */
  private long displayedTime;
  /**
   * 可交互
   */
  private long interactiveTime;

  private LaunchStat() {
    // Process.getStartUptimeMillis exists only from API 24. Below that, processStartTime stays 0,
    // and print logs nothing on those versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      processStartTime = android.os.Process.getStartUptimeMillis();
    }
  }

  public static LaunchStat getInstance() {
    if (sInstance == null) {
      synchronized (LaunchStat.class) {
        if (sInstance == null) {
          sInstance = new LaunchStat();
        }
      }
    }
    return sInstance;
  }

  private void print() {
    if (sPrinted) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      sPrinted = true;
      // Example: with process 1000, launch 1300, displayed 2100 and interactive 2600, this logs
      // 1600, 300, 800 and 500. A milestone never recorded stays 0, so its differences come out
      // negative or oversized.
      L.d(
          "LaunchStat\n"
              + "整体可交互耗时          "
              + (interactiveTime - processStartTime)
              + "\n"
              + "系统初始化耗时          "
              + (launchStartTime - processStartTime)
              + "\n"
              + "  到可见耗时           "
              + (displayedTime - launchStartTime)
              + "\n"
              + "可见到交互耗时          "
              + (interactiveTime - displayedTime));
    }
  }

  private void recordDisplayedTime() {
    displayedTime = SystemClock.uptimeMillis();
  }

  private void recordInteractiveTime() {
    interactiveTime = SystemClock.uptimeMillis();
  }

  public static long recordLaunchStartTime() {
    LaunchStat lauchStat = getInstance();
    lauchStat.launchStartTime = SystemClock.uptimeMillis();
    // Returns the stored timestamp so callers can reuse the same value.
    return lauchStat.launchStartTime;
  }

  @Override
  public void onLaunchChanged(int type, int stage) {
    // Only stages 1, 2 and 4 change state; 0 and 3 just log, and type is ignored. If stage 4
    // arrives before 1 or 2, print runs with zeros.
    if (stage == 0) {
      L.d("LaunchStat LAUNCH_DRAW_START");
    } else if (stage == 1) {
      recordDisplayedTime();
    } else if (stage == 2) {
      recordInteractiveTime();
    } else if (stage == 3) {
      L.d("LaunchStat LAUNCH_SKI_INTERACTIVE");
    } else if (stage == 4) {
      print();
    }
  }
}
