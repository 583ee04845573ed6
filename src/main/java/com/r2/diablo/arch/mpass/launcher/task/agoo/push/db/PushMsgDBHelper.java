/*
 * Stores push messages in one SQLite table and reads them back as SparseArray maps keyed by the
 * hash code of each message id. Rows are written from a PushMsg through fillContentValues and read
 * back through cursorToSparse, which relies on the column order fixed in onCreate. The query
 * methods select rows by show window, measured in whole seconds of the current time, and by the
 * shown flags. The update methods change those flags by message id, and deleteAllInvalidPushMsg
 * removes rows whose window has closed. Write methods report DB_SUCCESS, DB_FAILED or DB_EXCEPTION
 * instead of throwing.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.pojo.PushMsg;

import java.util.List;

/**
 * 推送消息数据库帮助类
 */
public class PushMsgDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "PushMsgDBHelper";
    /**
     * Shared instance created lazily by getInstance; it keeps the Context passed on the first
     * call.
     */
    private static PushMsgDBHelper mInstance = null;
    private static final String DB_NAME = "db_pushmsg";
    /**
     * With an empty onUpgrade, raising this version would make SQLiteOpenHelper call onUpgrade,
     * which changes nothing in an existing table.
     */
    private static final int DB_VERSION = 1;
    public static String TABLE_PUSHMSG = "tb_pushmsg";

    /**
     * Status codes returned by the write methods; success is the only non-negative value, so
     * callers can test for >= DB_SUCCESS.
     */
    public static final int DB_SUCCESS = 0;
    public static final int DB_FAILED = -1;
    public static final int DB_EXCEPTION = -2;

    public static class PushMsgColumn {
        public static final String COLUMN_MSGID = "msgid";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SUMMARY = "summary";
        public static final String COLUMN_TARGETLOCATION = "targetLocation";
        public static final String COLUMN_IMAGEURL = "imageUrl";
        public static final String COLUMN_MSGTYPE = "msgType";
        public static final String COLUMN_SHOWSTYLE = "showStyle";
        public static final String COLUMN_SHOWPOSITION = "showPosition";
        public static final String COLUMN_STARTTIME = "startTime";
        public static final String COLUMN_ENDTIME = "endTime";
        public static final String COLUMN_SHOWSTARTTIME = "showStartTime";
        public static final String COLUMN_SHOWENDTIME = "showEndTime";
        public static final String COLUMN_EXTS = "exts";
        public static final String COLUMN_ISSHOWED = "isShowed";
        public static final String COLUMN_ISSCREENSHOWED = "isScreenShowed";
        public static final String COLUMN_ISTOOLBARSHOWED = "isToolbarShowed";
        public static final String COLUMN_OTHER1 = "other1";
        public static final String COLUMN_OTHER2 = "other2";
        public static final String COLUMN_OTHER3 = "other3";
        public static final String COLUMN_OTHER4 = "other4";
        public static final String COLUMN_OTHER5 = "other5";
        /**
         * Positions of the columns in rows returned by select *; they follow the order of the
         * CREATE TABLE statement in onCreate, so adding or reordering a column there means
         * changing these values as well.
         */
        public static final int COLUMN_INDEX_MSGID = 0;
        public static final int COLUMN_INDEX_TITLE = 1;
        public static final int COLUMN_INDEX_SUMMARY = 2;
        public static final int COLUMN_INDEX_TARGETLOCATION = 3;
        public static final int COLUMN_INDEX_IMAGEURL = 4;
        public static final int COLUMN_INDEX_MSGTYPE = 5;
        public static final int COLUMN_INDEX_SHOWSTYLE = 6;
        public static final int COLUMN_INDEX_SHOWPOSITION = 7;
        public static final int COLUMN_INDEX_STARTTIME = 8;
        public static final int COLUMN_INDEX_ENDTIME = 9;
        public static final int COLUMN_INDEX_SHOWSTARTTIME = 10;
        public static final int COLUMN_INDEX_SHOWENDTIME = 11;
        public static final int COLUMN_INDEX_EXTS = 12;
        public static final int COLUMN_INDEX_ISSHOWED = 13;
        public static final int COLUMN_INDEX_ISSCREENSHOWED = 14;
        public static final int COLUMN_INDEX_ISTOOLBARSHOWED = 15;
        public static final int COLUMN_INDEX_OTHER1 = 16;
        public static final int COLUMN_INDEX_OTHER2 = 17;
        public static final int COLUMN_INDEX_OTHER3 = 18;
        public static final int COLUMN_INDEX_OTHER4 = 19;
        public static final int COLUMN_INDEX_OTHER5 = 20;
    }

    /**
     * 构造函数
     *
     * @param context 应用上下文
     */
    public PushMsgDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 拿一个单例对象
     *
     * @param context 应用上下文
     */
    public static PushMsgDBHelper getInstance(Context context) {
        // Double-checked locking: the second null check inside the lock stops two threads that
        // both passed the first check from creating two helpers. Later calls return the existing
        // helper whatever Context they pass.
        if (mInstance == null) {
            synchronized (PushMsgDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new PushMsgDBHelper(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 数据库创建时回调
     *
     * @param db SqliteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this run against a file that already has the table. The three
            // shown flags default to 0, the value the valid-message queries look for. msgid has no
            // key or uniqueness constraint, so the same id can be stored more than once.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PUSHMSG
                    + "("
                    + PushMsgColumn.COLUMN_MSGID + " TEXT,"
                    + PushMsgColumn.COLUMN_TITLE + " TEXT,"
                    + PushMsgColumn.COLUMN_SUMMARY + " TEXT,"
                    + PushMsgColumn.COLUMN_TARGETLOCATION + " TEXT,"
                    + PushMsgColumn.COLUMN_IMAGEURL + " TEXT,"
                    + PushMsgColumn.COLUMN_MSGTYPE + " INTEGER,"
                    + PushMsgColumn.COLUMN_SHOWSTYLE + " INTEGER,"
                    + PushMsgColumn.COLUMN_SHOWPOSITION + " INTEGER,"
                    + PushMsgColumn.COLUMN_STARTTIME + " INTEGER,"
                    + PushMsgColumn.COLUMN_ENDTIME + " INTEGER,"
                    + PushMsgColumn.COLUMN_SHOWSTARTTIME + " INTEGER,"
                    + PushMsgColumn.COLUMN_SHOWENDTIME + " INTEGER,"
                    + PushMsgColumn.COLUMN_EXTS + " TEXT,"
                    + PushMsgColumn.COLUMN_ISSHOWED + " INTEGER DEFAULT 0,"
                    + PushMsgColumn.COLUMN_ISSCREENSHOWED + " INTEGER DEFAULT 0,"
                    + PushMsgColumn.COLUMN_ISTOOLBARSHOWED + " INTEGER DEFAULT 0,"
                    + PushMsgColumn.COLUMN_OTHER1 + " TEXT,"
                    + PushMsgColumn.COLUMN_OTHER2 + " TEXT,"
                    + PushMsgColumn.COLUMN_OTHER3 + " TEXT,"
                    + PushMsgColumn.COLUMN_OTHER4 + " TEXT,"
                    + PushMsgColumn.COLUMN_OTHER5 + " TEXT"
                    + ")");

            Log.d(TAG, "onCreate");
        } catch (Exception e) {
            // Failure is only logged, so a missing table shows up later as exceptions caught
            // inside each query or write method.
            L.e(e);
        }
    }

    /**
     * 数据库升级时回调
     *
     * @param db         SqliteDatabase
     * @param oldVersion 老的版本
     * @param newVersion 新的版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级时可在此方法进行数据库字段(column)添加的处理
    }

    /**
     * 根据msgid获取消息体
     */
    public PushMsg queryPushMsgById(int msgId) {
        Cursor c = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The int id is quoted and compared as text, the way the TEXT msgid column stores it.
            c = db.rawQuery("select * from " + TABLE_PUSHMSG
                    + " where " + PushMsgColumn.COLUMN_MSGID + "='" + msgId + "'", null);

            // For msgId 42 the key is "42".hashCode() = 52*31 + 50 = 1662; if no row matched, the
            // map is empty and get returns null.
            SparseArray<PushMsg> result = cursorToSparse(c);
            // cursorToSparse 以 msgId 字符串的 hashCode 为键
            return result.get(String.valueOf(msgId).hashCode());
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Reached only when the query or the conversion threw, so callers see null both here and
        // when no row matched.
        return null;
    }

    /**
     * 在有效期内，获取所有未显示的消息体
     */
    public SparseArray<PushMsg> queryAllValidPushMsg() {
        Cursor c = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Integer division drops the milliseconds, so a clock reading of 5,999 ms becomes "5";
            // stored show times must be in seconds for these comparisons to hold.
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            // Both ends of the show window are inclusive, and only rows whose general shown flag
            // is still 0 qualify; the screen and toolbar flags play no part here.
            c = db.rawQuery("select * from " + TABLE_PUSHMSG
                            + " where " + PushMsgColumn.COLUMN_SHOWSTARTTIME + "<= ?"
                            + " and " + PushMsgColumn.COLUMN_SHOWENDTIME + ">= ?"
                            + " and " + PushMsgColumn.COLUMN_ISSHOWED + "= ?",
                    new String[]{now, now, "0"});

            SparseArray<PushMsg> result = cursorToSparse(c);
            Log.d(TAG, "queryAllValidPushMsg " + result.size());
            return result;
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // null signals an error, as opposed to an empty map when no rows match.
        return null;
    }

    /**
     * 取所有未到期的消息体
     */
    public SparseArray<PushMsg> queryAllPushMsg() {
        Cursor c = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            String now = String.valueOf(System.currentTimeMillis() / 1000);
            // Only the end of the window is checked, so messages whose window has not opened yet
            // are included; this is exactly the set of rows that deleteAllInvalidPushMsg keeps.
            c = db.rawQuery("select * from " + TABLE_PUSHMSG
                            + " where " + PushMsgColumn.COLUMN_SHOWENDTIME + ">= ?",
                    new String[]{now});

            SparseArray<PushMsg> result = cursorToSparse(c);
            Log.d(TAG, "queryAllPushMsg " + result.size());
            return result;
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * 将cursor中的数据转换成SparseArray返回
     */
    public SparseArray<PushMsg> cursorToSparse(Cursor c) {
        // Reads the cursor from its current position to the end; the caller keeps ownership of it
        // and closes it.
        SparseArray<PushMsg> result = new SparseArray<>();

        while (c.moveToNext()) {
            PushMsg pushMsg = new PushMsg();
            // Reading by fixed index works only for a select * over this table with the column
            // order from onCreate.
            pushMsg.msgId = c.getString(PushMsgColumn.COLUMN_INDEX_MSGID);
            pushMsg.title = c.getString(PushMsgColumn.COLUMN_INDEX_TITLE);
            pushMsg.summary = c.getString(PushMsgColumn.COLUMN_INDEX_SUMMARY);
            pushMsg.targetLocation = c.getString(PushMsgColumn.COLUMN_INDEX_TARGETLOCATION);
            pushMsg.imageUrl = c.getString(PushMsgColumn.COLUMN_INDEX_IMAGEURL);
            pushMsg.msgType = c.getInt(PushMsgColumn.COLUMN_INDEX_MSGTYPE);
            pushMsg.showStyle = c.getInt(PushMsgColumn.COLUMN_INDEX_SHOWSTYLE);
            pushMsg.showPosition = c.getInt(PushMsgColumn.COLUMN_INDEX_SHOWPOSITION);
            pushMsg.startTime = c.getLong(PushMsgColumn.COLUMN_INDEX_STARTTIME);
            pushMsg.endTime = c.getLong(PushMsgColumn.COLUMN_INDEX_ENDTIME);
            pushMsg.showStartTime = c.getLong(PushMsgColumn.COLUMN_INDEX_SHOWSTARTTIME);
            pushMsg.showEndTime = c.getLong(PushMsgColumn.COLUMN_INDEX_SHOWENDTIME);
            pushMsg.exts = c.getString(PushMsgColumn.COLUMN_INDEX_EXTS);
            pushMsg.isShowed = c.getInt(PushMsgColumn.COLUMN_INDEX_ISSHOWED);
            pushMsg.isScreenShowed = c.getInt(PushMsgColumn.COLUMN_INDEX_ISSCREENSHOWED);
            pushMsg.isToolbarShowed = c.getInt(PushMsgColumn.COLUMN_INDEX_ISTOOLBARSHOWED);
            // The spare text columns other1 to other3 hold bizType, tbMsgId and tbMsgSource;
            // fillContentValues writes them back to the same columns.
            pushMsg.bizType = c.getString(PushMsgColumn.COLUMN_INDEX_OTHER1);
            pushMsg.tbMsgId = c.getString(PushMsgColumn.COLUMN_INDEX_OTHER2);
            pushMsg.tbMsgSource = c.getString(PushMsgColumn.COLUMN_INDEX_OTHER3);
            pushMsg.other4 = c.getString(PushMsgColumn.COLUMN_INDEX_OTHER4);
            pushMsg.other5 = c.getString(PushMsgColumn.COLUMN_INDEX_OTHER5);

            // Rows that share a msgId, or ids whose hash codes collide, land under one key, and
            // the later row replaces the earlier one. A null msgid throws here, and the calling
            // query catches it, logs it and returns null.
            result.put(pushMsg.msgId.hashCode(), pushMsg);
        }

        return result;
    }

    /**
     * 在有效期内，屏显获取一个消息体（时间比较新）
     */
    public SparseArray<PushMsg> queryAllValidScreenPushMsg() {
        Cursor c = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            String now = String.valueOf(System.currentTimeMillis() / 1000);
            // Only rows with showPosition 2 or 4 and a screen flag of 0 qualify. Sorting by
            // showStartTime descending with limit 1 leaves at most one message, the one whose
            // window opened last.
            c = db.rawQuery("select * from " + TABLE_PUSHMSG
                            + " where " + PushMsgColumn.COLUMN_SHOWSTARTTIME + "<= ?"
                            + " and " + PushMsgColumn.COLUMN_SHOWENDTIME + ">= ?"
                            + " and " + PushMsgColumn.COLUMN_ISSCREENSHOWED + "= ?"
                            + " and (" + PushMsgColumn.COLUMN_SHOWPOSITION + "= '2' or "
                            + PushMsgColumn.COLUMN_SHOWPOSITION + "= '4' )"
                            + "order by " + PushMsgColumn.COLUMN_SHOWSTARTTIME
                            + " desc limit 1",
                    new String[]{now, now, "0"});

            SparseArray<PushMsg> result = cursorToSparse(c);
            Log.d(TAG, "queryAllValidScreenPushMessage " + result.size());
            return result;
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * 在有效期内，toolbar显示获取一个消息体（时间比较新）
     */
    public SparseArray<PushMsg> queryAllValidToolbarPushMsg() {
        Cursor c = null;
        try {
            SQLiteDatabase db = getWritableDatabase();

            String now = String.valueOf(System.currentTimeMillis() / 1000);
            // Same shape as the screen query, but it uses showPosition 3 or 4 and the toolbar
            // flag; a position-4 message can be returned by both queries until each flag is set.
            c = db.rawQuery("select * from " + TABLE_PUSHMSG
                            + " where " + PushMsgColumn.COLUMN_SHOWSTARTTIME + "<= ?"
                            + " and " + PushMsgColumn.COLUMN_SHOWENDTIME + ">= ?"
                            + " and " + PushMsgColumn.COLUMN_ISTOOLBARSHOWED + "= ?"
                            + " and (" + PushMsgColumn.COLUMN_SHOWPOSITION + "= '3' or "
                            + PushMsgColumn.COLUMN_SHOWPOSITION + "= '4' )"
                            + "order by " + PushMsgColumn.COLUMN_SHOWSTARTTIME
                            + " desc limit 1",
                    new String[]{now, now, "0"});

            SparseArray<PushMsg> result = cursorToSparse(c);
            Log.d(TAG, "queryAllValidToolbarPushMsg " + result.size());
            return result;
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * 根据msgId更新一个消息体
     */
    public int updatePushMsg(PushMsg pushMsg) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Every column is rewritten, msgid included with its unchanged value, so null or
            // default fields in pushMsg replace what was stored.
            ContentValues values = fillContentValues(pushMsg);

            // Every row carrying this msgid is updated; DB_FAILED means no row matched, not that
            // the write failed.
            int effectRowNum = db.update(TABLE_PUSHMSG, values, PushMsgColumn.COLUMN_MSGID + "=?",
                    new String[]{String.valueOf(pushMsg.msgId)});
            if (effectRowNum > 0) {
                return DB_SUCCESS;
            } else {
                return DB_FAILED;
            }
        } catch (Exception e) {
            L.e(e);
        }

        return DB_EXCEPTION;
    }

    /**
     * 更新一个推送消息的已显状态
     */
    public int updatePushMsgShowed(String msgId, int isShowed) {
        ContentValues data = new ContentValues();
        // Only the general shown flag changes; it is the flag that queryAllValidPushMsg filters
        // on.
        data.put(PushMsgColumn.COLUMN_ISSHOWED, isShowed);

        return updateContentValuesById(msgId, data);
    }

    /**
     * 更新一个推送消息的已显状态
     */
    public int updatePushMsgScreenShowed(String msgId, int isScreenShowed) {
        ContentValues data = new ContentValues();
        // Only the screen flag changes; it removes the message from queryAllValidScreenPushMsg
        // without affecting the toolbar or general queries.
        data.put(PushMsgColumn.COLUMN_ISSCREENSHOWED, isScreenShowed);

        return updateContentValuesById(msgId, data);
    }

    /**
     * 更新一个推送消息的已显状态
     */
    public int updatePushMsgToolbarShowed(String msgId, int isToolbarShowed) {
        ContentValues data = new ContentValues();
        // Only the toolbar flag changes; it removes the message from queryAllValidToolbarPushMsg
        // without affecting the screen or general queries.
        data.put(PushMsgColumn.COLUMN_ISTOOLBARSHOWED, isToolbarShowed);

        return updateContentValuesById(msgId, data);
    }

    /**
     * Shared by the three flag setters. It maps the number of updated rows to DB_SUCCESS for at
     * least one, DB_FAILED for none and DB_EXCEPTION when something threw. A null id becomes the
     * text "null" through String.valueOf, so it matches only a row that stores that text.
     */
    private int updateContentValuesById(String msgId, ContentValues data) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            int effRow = db.update(TABLE_PUSHMSG, data, PushMsgColumn.COLUMN_MSGID + "=?",
                    new String[]{String.valueOf(msgId)});

            if (effRow > 0) {
                return DB_SUCCESS;
            } else {
                return DB_FAILED;
            }
        } catch (Exception e) {
            L.e(e);
        }

        return DB_EXCEPTION;
    }

    /**
     * 插入一个新的消息
     */
    public int insertPushMsg(PushMsg pushMsg) {
        try {
            ContentValues values = fillContentValues(pushMsg);

            SQLiteDatabase db = getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on error instead of throwing, so that case maps to
            // DB_FAILED, while thrown exceptions map to DB_EXCEPTION.
            long rowId = db.insert(TABLE_PUSHMSG, null, values);

            if (rowId == -1) {
                return DB_FAILED;
            } else {
                return DB_SUCCESS;
            }
        } catch (Exception e) {
            L.e(e);
        }

        return DB_EXCEPTION;
    }

    /**
     * 批量插入消息
     */
    public int batchInsertPushMsg(List<PushMsg> pushMsgs) {
        // This call sits outside the try, so a failure to open the database reaches the caller as
        // an exception rather than a status code.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // An empty list commits an empty transaction and returns DB_SUCCESS.
            for (PushMsg pushMsg : pushMsgs) {
                ContentValues values = fillContentValues(pushMsg);

                long rowId = db.insert(TABLE_PUSHMSG, null, values);
                if (rowId == -1) {
                    // Returning before setTransactionSuccessful makes endTransaction in the
                    // finally roll back every row inserted earlier in this batch.
                    return DB_FAILED;
                }
            }

            // Marks the batch for commit; the commit itself happens in endTransaction in the
            // finally.
            db.setTransactionSuccessful();
            return DB_SUCCESS;
        } catch (Exception e) {
            L.e(e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                L.e(e);
            }
        }

        return DB_EXCEPTION;
    }

    /**
     * 填充PushMsg至contentValues
     */
    public static ContentValues fillContentValues(PushMsg pushMsg) {
        // Needs no database. Each PushMsg field goes to the column of the same name, except the
        // three mapped to other1 to other3. Null strings are stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(PushMsgColumn.COLUMN_MSGID, pushMsg.msgId);
        values.put(PushMsgColumn.COLUMN_TITLE, pushMsg.title);
        values.put(PushMsgColumn.COLUMN_SUMMARY, pushMsg.summary);
        values.put(PushMsgColumn.COLUMN_TARGETLOCATION, pushMsg.targetLocation);
        values.put(PushMsgColumn.COLUMN_IMAGEURL, pushMsg.imageUrl);
        values.put(PushMsgColumn.COLUMN_MSGTYPE, pushMsg.msgType);
        values.put(PushMsgColumn.COLUMN_SHOWSTYLE, pushMsg.showStyle);
        values.put(PushMsgColumn.COLUMN_SHOWPOSITION, pushMsg.showPosition);
        values.put(PushMsgColumn.COLUMN_STARTTIME, pushMsg.startTime);
        values.put(PushMsgColumn.COLUMN_ENDTIME, pushMsg.endTime);
        values.put(PushMsgColumn.COLUMN_SHOWSTARTTIME, pushMsg.showStartTime);
        values.put(PushMsgColumn.COLUMN_SHOWENDTIME, pushMsg.showEndTime);
        values.put(PushMsgColumn.COLUMN_EXTS, pushMsg.exts);
        values.put(PushMsgColumn.COLUMN_ISSHOWED, pushMsg.isShowed);
        values.put(PushMsgColumn.COLUMN_ISSCREENSHOWED, pushMsg.isScreenShowed);
        values.put(PushMsgColumn.COLUMN_ISTOOLBARSHOWED, pushMsg.isToolbarShowed);
        values.put(PushMsgColumn.COLUMN_OTHER1, pushMsg.bizType);
        values.put(PushMsgColumn.COLUMN_OTHER2, pushMsg.tbMsgId);
        values.put(PushMsgColumn.COLUMN_OTHER3, pushMsg.tbMsgSource);
        values.put(PushMsgColumn.COLUMN_OTHER4, pushMsg.other4);
        values.put(PushMsgColumn.COLUMN_OTHER5, pushMsg.other5);

        return values;
    }

    /**
     * 删除非展示时间的消息
     */
    public void deleteAllInvalidPushMsg() {
        try {
            SQLiteDatabase db = getWritableDatabase();

            String now = String.valueOf(System.currentTimeMillis() / 1000);
            // Removes rows whose show window ended before the current second; rows ending exactly
            // now stay, matching the >= tests in the queries.
            db.execSQL("delete from " + TABLE_PUSHMSG + " where "
                    + PushMsgColumn.COLUMN_SHOWENDTIME + "< ?", new Object[]{now});

            Log.d(TAG, "deleteAllInvalidPushMsg");
        } catch (Exception e) {
            L.e(e);
        }
    }
}
