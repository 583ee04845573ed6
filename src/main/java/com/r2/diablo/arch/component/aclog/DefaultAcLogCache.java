/*
 * An in-memory list, guarded by the cache's own lock, takes (priority, content) pairs from add.
 * persist takes the list out under the lock and writes the copy to DefaultAcLogDao outside it, so
 * add never waits on database work.
 */
package com.r2.diablo.arch.component.aclog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Committed logs held in memory until persist() writes them to the store, on its executor. */
public class DefaultAcLogCache {
    private final DefaultAcLogDao mDao;
    private final List<String[]> mPending = new ArrayList<>();
    private Executor mExecutor;

    public DefaultAcLogCache(DefaultAcLogDao dao) {
        mDao = dao;
    }

    public DefaultAcLogCache setExecutor(Executor executor) {
        mExecutor = executor;
        return this;
    }

    public synchronized void add(int priority, String content) {
        // The priority is held as a string and parsed back by persist, so each entry is a
        // two-element array.
        mPending.add(new String[]{String.valueOf(priority), content});
    }

    public synchronized int size() {
        return mPending.size();
    }

    /** Writes the held logs to the store; run also waits for them when there is no executor. */
    public void persist(Runnable done) {
        final List<String[]> batch;
        synchronized (this) {
            batch = new ArrayList<>(mPending);
            mPending.clear();
        }
        Runnable write = () -> {
            // All logs in one persist share one time stamp, the write time rather than the add
            // time, and expiry counts from it.
            long now = System.currentTimeMillis();
            for (String[] log : batch) {
                try {
                    mDao.add(now, Integer.parseInt(log[0]), log[1]);
                } catch (Throwable e) {
                    mDao.stat(DefaultAcLogDao.STAT_PERSIST_FAIL);
                }
            }
            if (done != null) {
                done.run();
            }
        };
        if (mExecutor != null) {
            mExecutor.execute(write);
        } else {
            write.run();
        }
    }
}
