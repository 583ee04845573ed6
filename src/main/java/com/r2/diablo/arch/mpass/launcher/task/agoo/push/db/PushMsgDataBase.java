/*
 * Wraps the shared PushMsgDBHelper, turns its status codes into booleans and prunes expired rows
 * before listing valid messages. If the helper could not be obtained, getPushMsgs returns null and
 * isDuplicateMessage and savePushMsg return false; the other methods call the helper directly.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo.push.db;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.WorkerThread;

import com.r2.diablo.arch.mpass.launcher.task.agoo.push.pojo.PushMsg;

public class PushMsgDataBase {

    private PushMsgDBHelper mPushMsgDBHelper;

    public PushMsgDataBase(Context context){
        try{
            // Any Throwable is swallowed, leaving the helper null.
            mPushMsgDBHelper = PushMsgDBHelper.getInstance(context);
        } catch(Throwable t){
        }
    }
    /**
     * 查询所有有效的推送消息（未过期、未显示过）
     *  @return 查询所有有效的推送消息（未过期、未显示过）
     */
    public synchronized SparseArray<PushMsg> getPushMsgs(){
        SparseArray<PushMsg> pushMsgs = null;
        if (mPushMsgDBHelper != null) {
            // Deleting first keeps expired rows from piling up; the query filters them out either
            // way.
            mPushMsgDBHelper.deleteAllInvalidPushMsg();
            pushMsgs = mPushMsgDBHelper.queryAllValidPushMsg();
        }
        return pushMsgs;
    }

    @WorkerThread
    public boolean isDuplicateMessage (PushMsg pushMsg) {
        // Looks up the hash of pushMsg.msgId among rows whose show window has not ended, so an
        // expired copy does not count as a duplicate.
        return mPushMsgDBHelper != null
                && mPushMsgDBHelper.queryAllPushMsg().get(pushMsg.msgId.hashCode()) != null;
    }

    /**
     * 查询所有有效的展示在屏显的推送消息（未过期、屏显未显示过）
     *  @return 查询所有有效的显示在屏显的推送消息（未过期、屏显未显示过）
     */
    public SparseArray<PushMsg> queryAllValidScreenPushMsg(){
        return mPushMsgDBHelper.queryAllValidScreenPushMsg();
    }

    /**
     * 查询所有有效的展示在toolbar的推送消息（未过期、toolbar未显示过）
     *  @return 查询所有有效的显示在toolbar的推送消息（未过期、toolbar未显示过）
     */
    public SparseArray<PushMsg> queryAllValidToolbarPushMsg(){
        return mPushMsgDBHelper.queryAllValidToolbarPushMsg();
    }

    /**
     * 保存推送消息
     */
    public synchronized boolean savePushMsg(PushMsg pushMsg){
        // The test >= DB_SUCCESS is true only for DB_SUCCESS, since the other codes are negative.
        return  mPushMsgDBHelper != null
                && mPushMsgDBHelper.insertPushMsg(pushMsg) >= PushMsgDBHelper.DB_SUCCESS;
    }

    /**
     * 更新屏显弹窗已显状态
     */
    public int updatePushMsgScreenShowed(String msgId, int showed){
        return mPushMsgDBHelper.updatePushMsgScreenShowed(msgId,showed);
    }

    /**
     * 更新Toolbar弹窗已显状态
     */
    public int updatePushMsgToolbarShowed(String msgId, int showed){
        return mPushMsgDBHelper.updatePushMsgToolbarShowed(msgId,showed);
    }

    /**
     * 更新推送消息已显示状态
     */
    public int updatePushMsgShowed(String msgId, int showed){
        return mPushMsgDBHelper.updatePushMsgShowed(msgId,showed);
    }

}
