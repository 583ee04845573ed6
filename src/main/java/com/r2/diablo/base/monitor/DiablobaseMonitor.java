/*
 * Holds the error monitor and performance monitor used by the app; the single instance comes from
 * the DiablobaseApp component registry. init(int) creates one MonitorImpl and registers it for
 * each selected flag. It then initializes AppMonitorUtil, records the start time on the
 * performance monitor and lets start() report how long component init took. initialize() makes
 * this happen once per instance, while init() and init(int) have no guard and replace the
 * registered interfaces on every call.
 */
package com.r2.diablo.base.monitor;

import androidx.annotation.NonNull;

import com.r2.diablo.base.DiablobaseApp;

import java.util.Objects;

public class DiablobaseMonitor {

    /**
     * These are bit flags meant to be ORed together; init(int) tests each one with AND.
     */
    public static final int OPTION_PERFORMANCE = 1;

    public static final int OPTION_ERROR = 2;

    private ErrorMonitorInterface mErrorMonitorInterface;

    private PerformanceMonitorInterface mPerformanceMonitorInterface;

    /**
     * Only initialize() sets this flag, so calling init directly leaves it false.
     */
    private boolean isInited = false;

    @NonNull
    public static DiablobaseMonitor getInstance() {
        // requireNonNull throws NullPointerException with this message when no DiablobaseMonitor
        // component was registered.
        DiablobaseMonitor diablobaseMonitor = DiablobaseApp.getInstance().get(DiablobaseMonitor.class);
        return Objects.requireNonNull(diablobaseMonitor, "DiablobaseMonitor component is not present.");
    }

    /**
     * Returns without reporting if there is no performance monitor, if the recorded init start
     * time is zero or less, or if the recorded duration is zero or less. Otherwise it reports the
     * duration as a success.
     */
    private void start() {
        if (null == mPerformanceMonitorInterface) {
            return;
        }
        long appStartTime = DiablobaseApp.getInstance().getOptions().getInitStartTime();
        if (appStartTime <= 0) {
            return;
        }
        long tempStartTime = DiablobaseApp.getInstance().getOptions().getInitComponentDurationTime();
        if (tempStartTime > 0) {
            mPerformanceMonitorInterface.didComponentInitWithDuration(true, tempStartTime);
        }
    }


    public ErrorMonitorInterface getErrorMonitor() {
        return mErrorMonitorInterface;
    }

    public PerformanceMonitorInterface getPerformanceMonitor() {
        return mPerformanceMonitorInterface;
    }

    /**
     * Passes 1 | 2 = 3, which enables both the performance monitor and the error monitor.
     */
    public void init() {
        init(
                OPTION_PERFORMANCE | OPTION_ERROR
        );
    }

    public void initialize() {
        if (isInited) {
            return;
        }
        init();
        isInited = true;
    }

    public void registerErrorMonitorInterface(ErrorMonitorInterface errorMonitorInterface) {
        mErrorMonitorInterface = errorMonitorInterface;
    }

    public void registerPerformanceMonitorInterface(PerformanceMonitorInterface performanceMonitorInterface) {
        mPerformanceMonitorInterface = performanceMonitorInterface;
    }

    /**
     * With options = 1, only the performance slot is set, and the error slot keeps its earlier
     * value, which is null if nothing was registered. With options = 3, both slots point to the
     * same new MonitorImpl.
     */
    public void init(int options) {
        MonitorImpl mMonitorImpl = new MonitorImpl();

        if ((options & OPTION_PERFORMANCE) > 0) {
            registerPerformanceMonitorInterface(mMonitorImpl);
        }

        if ((options & OPTION_ERROR) > 0) {
            registerErrorMonitorInterface(mMonitorImpl);
        }
        AppMonitorUtil.init();
        // The start time must be recorded before start() and before any didComponentInitAtTime
        // calls, because MonitorImpl subtracts it from the times it is given.
        if (null != mPerformanceMonitorInterface) {
            mPerformanceMonitorInterface.didComponentInitStart();

        }
        start();
    }
}
