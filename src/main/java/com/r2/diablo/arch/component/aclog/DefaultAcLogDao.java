/*
 * A SQLiteOpenHelper at schema version 1 whose table name is given per instance. Every row gets an
 * autoincrement id that follows insertion order, and query, delete and removeExpires all rely on
 * that order. encrypt and decrypt are public instance methods, so a subclass can change how
 * content is held in the table, and stat can be overridden to handle failures differently.
 */
package com.r2.diablo.arch.component.aclog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The log store: one SQLite table of (time, priority, content), the content passed through
 * encrypt() on the way in and decrypt() on the way out. stat(type) is told of a failure:
 * {@link #STAT_PERSIST_FAIL} or {@link #STAT_UPLOAD_FAIL}.
 */
public class DefaultAcLogDao extends SQLiteOpenHelper {
    /**
     * Failure codes passed to stat, which prints them in its warning.
     */
    public static final int STAT_PERSIST_FAIL = 1;
    public static final int STAT_UPLOAD_FAIL = 2;

    /** A stored log. */
    public static final class Record {
        public final long id;
        public final String content;

        Record(long id, String content) {
            this.id = id;
            this.content = content;
        }
    }

    /**
     * The table name is joined into the SQL text, not bound as a parameter, so it must be a valid
     * SQL identifier.
     */
    private final String mTable;

    public DefaultAcLogDao(Context context, String dbName, String table) {
        // Version 1 with an empty onUpgrade means the table is created once per database file and
        // never altered.
        super(context, dbName, null, 1);
        mTable = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The content column is a BLOB because it holds the bytes from encrypt, not text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mTable
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, priority INTEGER, content BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Wraps the single log in a list, so it goes through the same transactional insert.
     */
    public void add(long time, int priority, String content) {
        List<String> one = new ArrayList<>();
        one.add(content);
        add(time, priority, one);
    }

    public void add(long time, int priority, Collection<String> contents) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction per call: if insertOrThrow throws, none of the contents are kept and the
        // exception reaches the caller, which DefaultAcLogCache counts as a persist failure.
        db.beginTransaction();
        try {
            for (String content : contents) {
                ContentValues values = new ContentValues();
                values.put("time", time);
                values.put("priority", priority);
                // Strings become UTF-8 bytes before encrypt; query reverses this with decrypt and
                // then a UTF-8 decode.
                values.put("content", encrypt(content.getBytes(StandardCharsets.UTF_8)));
                db.insertOrThrow(mTable, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The oldest logs of at least the priority, at most limit of them. */
    public List<Record> query(int minPriority, int limit) {
        List<Record> records = new ArrayList<>();
        // Ordering by id gives insertion order, so the oldest matching rows come first;
        // minPriority 2 matches only high-priority rows, and 1 matches both.
        try (Cursor cursor = getReadableDatabase().query(mTable, new String[]{"id", "content"},
                "priority >= ?", new String[]{String.valueOf(minPriority)}, null, null, "id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                records.add(new Record(cursor.getLong(0),
                        new String(decrypt(cursor.getBlob(1)), StandardCharsets.UTF_8)));
            }
        }
        return records;
    }

    public void delete(List<Record> records) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes each row by its id; a record that is already gone deletes nothing and raises no
        // error.
        for (Record record : records) {
            db.delete(mTable, "id = ?", new String[]{String.valueOf(record.id)});
        }
    }

    /** Drops the logs older than the time, then the oldest ones past maxCount. */
    public void removeExpires(long before, int maxCount) {
        SQLiteDatabase db = getWritableDatabase();
        // The first pass goes by the stored time, which is when the cache persisted the row.
        db.delete(mTable, "time < ?", new String[]{String.valueOf(before)});
        // The second pass keeps only the maxCount highest ids: with 10000 and 10500 rows left, the
        // 500 oldest go. A negative LIMIT means no limit in SQLite, so then nothing is removed.
        db.delete(mTable, "id NOT IN (SELECT id FROM " + mTable + " ORDER BY id DESC LIMIT ?)",
                new String[]{String.valueOf(maxCount)});
    }

    public byte[] encrypt(byte[] data) {
        return data;
    }

    public byte[] decrypt(byte[] data) {
        return data;
    }

    /**
     * Writes a warning such as "<table> failure 2" to logcat.
     */
    public void stat(int type) {
        Log.w("AcLog", mTable + " failure " + type);
    }
}
