/*
 * A SQLite wrapper that DiabloLog calls from its channel thread. insert adds a row with its commit
 * time. oldest reads rows by ascending id. delete removes a sent batch, and deleteOlderThan prunes
 * rows by commit time.
 */
package com.r2.diablo.arch.component.diablolog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** A channel's logs that are not sent yet (SQLite "diablolog_<biz>.db"), oldest first. */
class DiabloLogStore extends SQLiteOpenHelper {
    private static final String TABLE = "log";

    static final class Row {
        final long id;
        final String content;

        Row(long id, String content) {
            this.id = id;
            this.content = content;
        }
    }

    DiabloLogStore(Context context, String biz) {
        // One database file per biz: a biz of "game" gives diablolog_game.db. Version 1 with an
        // empty onUpgrade means the schema is never altered.
        super(context, "diablolog_" + biz + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both columns are NOT NULL; SQLiteDatabase.insert reports a rejected row by returning -1
        // instead of throwing.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void insert(long time, String content) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("content", content);
        getWritableDatabase().insert(TABLE, null, values);
    }

    List<Row> oldest(int limit) {
        List<Row> rows = new ArrayList<>();
        // _id order is insertion order, so the first limit rows are the oldest; DiabloLog relies
        // on this to send the same batch again after a failure.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "content"}, null, null, null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                rows.add(new Row(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return rows;
    }

    void delete(List<Row> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so a sent batch of 50 rows is removed in one commit instead of 50.
        db.beginTransaction();
        try {
            for (Row row : rows) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(row.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    void deleteOlderThan(long time) {
        // The time column holds the commit time in epoch milliseconds, as passed to insert.
        getWritableDatabase().delete(TABLE, "time < ?", new String[]{String.valueOf(time)});
    }
}
