/*
 * Takes push messages, drops duplicates, stores new ones in a local database on a background task
 * and records each outcome in statistics. It then reads back the stored messages and shows each
 * one as a notification, marking it shown first. commitPushMsg queues handleMessage, which calls
 * queryAllValidPushMsg, which queues the read and then dispatchPushMsg. The isQuerying flag lets
 * only one read be queued at a time. If the database cannot be created, each database step falls
 * back to not-duplicate, not-saved or no result.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.WorkerThread;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.arch.mpass.launcher.task.agoo.PushMsgNotify;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.db.PushMsgDataBase;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.pojo.PushMsg;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat.PushStat;

import java.text.SimpleDateFormat;

public class PushMsgManager {

    private static final String TAG = "PushMsgManager";

    private PushMsgDataBase mPushMsgDataBase;
    private Context mContext;

    /**
     * Set when a read is queued and cleared inside that task; a call made while it is set returns
     * without queuing another read.
     */
    private boolean isQuerying = false;

    public static PushMsgManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PushMsgManager() {
        // Any failure here is swallowed and leaves mPushMsgDataBase null, so each later save
        // reports a "persist" error and each query finds nothing.
        try {
            mContext = EnvironmentSettings.getInstance().getApplication();
            mPushMsgDataBase = new PushMsgDataBase(mContext);
        } catch (Throwable e) {

        }
    }

    public void commitPushMsg(final String module, final PushMsg pushMsg) {
        // YzPushMsgObserver passes null when a message could not be parsed, so such messages stop
        // here.
        if (pushMsg == null) {
            return;
        }
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                handleMessage(module, pushMsg);
            }
        });
    }

    private void handleMessage(String module, PushMsg pushMsg) {
        // The duplicate check runs before saving, so a repeated message is neither stored again,
        // counted as handled, nor followed by a query.
        if (isDuplicateMessage(pushMsg)) {
            PushStat.statError(pushMsg.buildStatMap(), "duplicate");
            return;
        }
        if (savePushMsg(pushMsg)) {
            PushStat.statHandle(pushMsg.buildStatMap());
        } else {
            PushStat.statError(pushMsg.buildStatMap(), "persist");
        }
        // The query runs whether or not the save succeeded, so messages stored earlier can still
        // be shown.
        queryAllValidPushMsg();
    }

    @WorkerThread
    private boolean isDuplicateMessage(PushMsg pushMsg) {
        return mPushMsgDataBase != null ? mPushMsgDataBase.isDuplicateMessage(pushMsg) : false;
    }

    @WorkerThread
    private boolean savePushMsg(PushMsg pushMsg) {
        return mPushMsgDataBase != null && mPushMsgDataBase.savePushMsg(pushMsg);
    }

    private boolean filterUnread(String module, PushMsg pushMsg) {
        if (TextUtils.equals(module, "INNER_NOTIFY")) {
            return true;
        }
        return false;
    }

    private void notifyUnreadMsg() {

    }

    private void queryAllValidPushMsg() {
        if (isQuerying) {
            return;
        }
        isQuerying = true;
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                SparseArray<PushMsg> pushMsgArray = mPushMsgDataBase != null ? mPushMsgDataBase.getPushMsgs() : null;
                // Cleared after the read but before dispatch, so a commit arriving during dispatch
                // can queue a fresh read.
                isQuerying = false;
                if (pushMsgArray != null && pushMsgArray.size() > 0) {
                    dispatchPushMsg(pushMsgArray);
                }
            }
        });
    }

    private void dispatchPushMsg(SparseArray<PushMsg> pushMsgArray) {
        int count = pushMsgArray.size();
        PushMsg validMsg;
        // Shows every returned message in array index order.
        for (int i = 0; i < count; i++) {
            validMsg = pushMsgArray.valueAt(i);
            showPushMsg(validMsg);
        }
    }

    private boolean isSameDay(long time) {
        // Compares calendar dates as "yyyy-MM-dd" strings in the default time zone, so 23:59 and
        // 00:01 of the next day count as different days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String textTime = dateFormat.format(System.currentTimeMillis());
        String compareTextTime = dateFormat.format(time);
        return textTime.equals(compareTextTime);
    }

    private boolean isDifferentDay(long time) {
        // Counts whole 24-hour periods, so 23 hours ago gives 0 (false) even across midnight, 25
        // hours gives 1 (true), and a future time gives a negative value (false).
        int intervalDays = (int) ((System.currentTimeMillis() - time) / (1000L * 60 * 60 * 24));
        return intervalDays > 0;
    }

    public void showPushMsg(PushMsg pushMsg) {
        // The message is marked shown with flag 1 before the notification is posted; without a
        // database only the notification happens.
        if(mPushMsgDataBase != null){
            mPushMsgDataBase.updatePushMsgShowed(pushMsg.msgId, 1);
        }
        PushMsgNotify.showNotification(pushMsg);
    }

    /**
     * Commits a sample in-app notification and reschedules itself every 30 seconds.
     */
    public void testPush(){
        PushMsg pushMsg = new PushMsg();
        pushMsg.msgId = String.valueOf(System.currentTimeMillis());
        pushMsg.title = "游戏：555853，测试：416339，预告与开播";
        pushMsg.summary = "游戏：555853，测试：416339，预告与开播";
        pushMsg.showStyle = 2;
        // Times are in seconds, and the end is 86400 seconds (one day) after the start.
        long startTime = System.currentTimeMillis()/1000;
        long endTime = startTime+ 86400;
        pushMsg.startTime = startTime;
        pushMsg.endTime = endTime;
        pushMsg.showStartTime = startTime;
        pushMsg.showEndTime = endTime;
        pushMsg.showPosition = 5;
        pushMsg.msgType = 1;
        pushMsg.targetLocation = "http://web.example/share?pageType=im_chat&key_entrance_type=join_im_group&key_group_id=416339&ch=KD_481&from=web&live_id=afd6de573a92452e96db34f637e6489f";
        pushMsg.imageUrl = "http://image.example/2018/5/16/20314221.jpg";
        pushMsg.exts="{\"showTime\":\"10000\",\"ignorePage\":[\"cn.brivovia.gamemanager.modules.chat.kit.conversation.ConversationFragment#416339\"]}";
        // Produces "INNER_NOTIFY1".
        pushMsg.bizType = String.format("%s%s", "INNER_NOTIFY", 1);
        commitPushMsg("INNER_NOTIFY", pushMsg);
        // Each run queues the next run 30000 ms later, so this keeps repeating.
        TaskExecutor.scheduleTask(30000L, new Runnable() {
            @Override
            public void run() {
                testPush();
            }
        });
    }

    /**
     * The instance is created on the first getInstance call, when this holder class is loaded.
     */
    public static class InstanceHolder {
        private static final PushMsgManager INSTANCE = new PushMsgManager();

        private InstanceHolder() {
        }
    }

}
