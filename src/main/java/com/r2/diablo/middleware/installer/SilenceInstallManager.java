/*
 * Runs silent split-module install tasks one at a time. queueInstance appends a task and starts it
 * when the installer flag is clear. startInstall moves the head of the queue into the in-progress
 * map, keyed by the task's module list string, and calls its startInstall. Each task, when it
 * succeeds or fails, removes its own key and calls continueQueueSilenceInstalling, which starts
 * the next task or fires the completion listener once the queue is empty. The singleton registers
 * itself with AabFramework when created, and getInstallingSplits reports the modules of both
 * running and waiting tasks.
 */
package com.r2.diablo.middleware.installer;

import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.IAabModuleInstallManager;
import com.r2.diablo.middleware.core.common.SplitLog;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SilenceInstallManager implements IAabModuleInstallManager {
    private static final String TAG = "SilenceInstallManager";
    /**
     * Created lazily by getInstance; creating it is what registers the manager with AabFramework.
     */
    private static SilenceInstallManager installManager;
    /**
     * Tasks waiting to run, in the order they were queued.
     */
    private Queue<SilenceInstallUtil> linkedList = new ConcurrentLinkedQueue<>();
    //当前正在安装的任务
    private ConcurrentHashMap<String, SilenceInstallUtil> queueSilenceInstalling = new ConcurrentHashMap<>();
    /**
     * Shared progress listener; tasks fetch it through getStateNotify and forward their matching
     * session events to it.
     */
    private StateUpdateListener stateUpdateListener;
    private StateCompletedListener stateCompletedListener;

    private SilenceInstallManager() {
        AabFramework.instance().setAabModuleInstallManager(this);
    }

    public static SilenceInstallManager getInstance() {
        if (installManager == null) {
            installManager = new SilenceInstallManager();
        }
        return installManager;
    }

    /**
     * 清除队列任务
     */
    public synchronized void clearQueueSilenceInstalling(){
        linkedList.clear();
        queueSilenceInstalling.clear();
    }
    /**
     * Called by a finishing task after it has removed its own key. Unlike startInstall, it checks
     * neither AabFramework initialisation nor whether another task is running.
     */
    public synchronized void continueQueueSilenceInstalling(){
        if(linkedList.size()>0){
            SilenceInstallUtil util = linkedList.poll();
            if (util != null) {
                // The key must equal the one the task removes later, its module list's toString,
                // for example "[a, b]".
                queueSilenceInstalling.put(util.getModuleNames().toString(), util);
                util.startInstall();
            }else {
                clearQueueSilenceInstalling();
                if (stateCompletedListener!=null){
                    stateCompletedListener.completed();
                }
            }
        }else {
            // The queue is empty, so all queued work is done: both collections are emptied before
            // the completion listener is told.
            clearQueueSilenceInstalling();
            if (stateCompletedListener!=null){
                stateCompletedListener.completed();
            }
        }
    }

    /**
     * 静默下载队列中的module
     */
    public synchronized Set<String> getAllQueueSilence() {
        Set<String> allQueueSilence = new HashSet<>();
        // Running tasks come first, then waiting ones; the set drops names that appear in more
        // than one task.
        for(SilenceInstallUtil util:queueSilenceInstalling.values()){
            allQueueSilence.addAll(util.getModuleNames());
        }
        for(SilenceInstallUtil util:linkedList){
            allQueueSilence.addAll(util.getModuleNames());
        }
        return allQueueSilence;
    }

    @Override
    public Set<String> getInstallingSplits() {
        return getAllQueueSilence();
    }

    /**
     * 获得正在下载的静默任务
     */
    public synchronized Set<String> getIsQueueSilenceInstalling() {
        // Returns the map's live key view, so later removals show up in the returned set.
        return queueSilenceInstalling.keySet();
    }

    /**
     * 获得正在下载的状态
     */
    public Set<String> getQueueSilenceInstallingModules() {
        return queueSilenceInstalling.keySet();
    }

    /**
     * 获得下载的回调
     */
    public StateUpdateListener getStateNotify() {
        return stateUpdateListener;
    }

    public synchronized boolean hasQueueSilenceInstalling() {
        return queueSilenceInstalling.size() > 0 ;
    }

    public synchronized boolean hasQueueSilenceWaiting() {
        return queueSilenceInstalling.size() > 0 || linkedList.size() > 0;
    }

    /**
     * 进入队列
     */
    public synchronized void queueInstance(SilenceInstallUtil util) {
        SplitLog.d(TAG, "进入队列," + util.getInstallTaskKey());
        linkedList.add(util);
        // While the installer flag is set, the task only waits in the queue; a later startInstall
        // or continueQueueSilenceInstalling picks it up.
        if ( !MiddlewareComponentInstaller.IS_INSTALLING){
            startInstall();
        }
    }

    /**
     * 移除队列中需要移除的任务
     */
    public synchronized void removeQueueSilenceInstalling(String id) {
        // An unknown id leaves the map unchanged.
        if (queueSilenceInstalling.containsKey(id)) {
            queueSilenceInstalling.remove(id);
        }
    }

    /**
     * 添加完成回调
     */
    public void setStateCompletedListener(StateCompletedListener stateCompletedListener) {
        this.stateCompletedListener = stateCompletedListener;
    }

    /***
     * 设置下载的回调
     */
    public void setStateUpdateListener(StateUpdateListener stateUpdateListener) {
        this.stateUpdateListener = stateUpdateListener;
    }

    /**
     * 开始静默任务
     */
    public synchronized void startInstall() {
        // Before the framework is initialised nothing starts and queued tasks stay where they are.
        if (!AabFramework.isInit()) return;
        // A new task starts only when none is running. The head is removed from linkedList and
        // kept in queueSilenceInstalling while it installs.
        if (linkedList.size() > 0 && !hasQueueSilenceInstalling()) {
            SilenceInstallUtil poll = linkedList.poll();
            if (poll != null) {
                SplitLog.d(TAG, "出队列," + poll.getInstallTaskKey());
                queueSilenceInstalling.put(poll.getModuleNames().toString(), poll);
                poll.startInstall();
            } else {
                linkedList.clear();
                queueSilenceInstalling.clear();
                SplitLog.d(TAG, "没有静默安装的任务");
            }
        }else {
            SplitLog.d(TAG, "有静默安装任务进行中,等待调度");
        }
    }
}
