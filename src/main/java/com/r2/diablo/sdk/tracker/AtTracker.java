/*
 * Exposes one process-wide tracker that hands all of its work to a single TrackAgent. The setters
 * store reporters and an outside observer on the agent, init gives it the Application and
 * configuration, and notifyTrackEvent passes each event to the agent's onChange. startTrack only
 * registers lifecycle callbacks after init has supplied an Application, so init must come first;
 * the setters may be called in any order.
 */
package com.r2.diablo.sdk.tracker;

import android.app.Application;

import androidx.annotation.UiThread;

/**
 * 统一埋点实现类
 */
public class AtTracker {
    private boolean isInit = false;

    private final TrackAgent agent = new TrackAgent();

    private TrackObserver observer = agent;

    private AtTracker() {

    }

    public static AtTracker get() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 初始化，需要在Application初始化阶段调用
     * @param application
     * @param configure
     */
    @UiThread
    public void init(Application application, TrackConfigure configure) {
        // Only the first call takes effect; a later call with another configuration is ignored.
        if(this.isInit){
            return ;
        }
        this.agent.init(application,configure);
        this.isInit = true;
    }

    @UiThread
    public final void notifyTrackEvent(TrackEvent event) {
        if (observer != null) {
            observer.onChange(event);
        }
    }

    public void setRule331Reporter(TrackReporter reporter){
        agent.setRule331Reporter(reporter);
    }


    public void setTrackObserver(TrackObserver observer) {
        agent.registerTrackObserver(observer);
    }

    public void setTrackReporter(TrackReporter reporter) {
        agent.setReporter(reporter);
    }

    public void startTrack() {
        agent.startTrack();
    }



    /**
     * Holder idiom: INSTANCE is built when get() first loads this class, and JVM class
     * initialisation runs only once.
     */
    public static final class SingleHolder {
        private static final AtTracker INSTANCE = new AtTracker();

        private SingleHolder() {

        }
    }


}
