/*
 * Base for work that TaskPool.submitNetwork wraps in a FutureTask and stores in mFuture. After
 * that, cancel, isCancelled and isDone all delegate to that future. Before submission, each of
 * them calls Check.d(false) and returns without acting; the queries return false.
 */
package com.brivovia.pre.lib.task;

import com.brivovia.pre.utils.base.Check;

import java.util.concurrent.Future;

/**
 * 可取消的任务
 */
public abstract class CancelableTask {

    public Future<?> mFuture;

    /**
     * 取消本task
     */
    public void cancel() {
        if (mFuture == null) {
            Check.d(false);
            return;
        }

        if (mFuture.isCancelled() || mFuture.isDone()) {
            return;
        }

        // Passing false means a run that has already started is not interrupted; only a task still
        // waiting in the queue is kept from running.
        mFuture.cancel(false);
    }

    /**
     * 当前task是否已经被取消
     *
     * @return 当前task是否已被取消
     */
    public boolean isCancelled() {
        if (mFuture == null) {
            Check.d(false);
            return false;
        }
        return mFuture.isCancelled();
    }

    /**
     * 判断当前task是否已经完成
     *
     * @return 当前task是已完成
     */
    public boolean isDone() {
        if (mFuture == null) {
            Check.d(false);
            return false;
        }
        return mFuture.isDone();
    }

    /**
     * 判断当前task是否已经提交到任务池
     * @return 已提交为true，否则为false
     */
    public boolean isPost() {
        return mFuture != null;
    }

    /**
     * 运行本可取消的 task，子类override
     */
    public abstract void Run();
}
