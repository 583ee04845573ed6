/*
 * Hooks for heartbeat start, stop, success and failure, plus a source for the beat interval.
 */
package cn.selberix.ucc.core.export.dependencies;

public interface HeartBeatListener {

    void onBeatSuccess();

    void onBeatFail();

    void onStart();

    void onStop();

    /**
     * 获取心跳间隔
     */
    long getHeartBeatInterval();

}
