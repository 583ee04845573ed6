/*
 * Adapts a ResultCallback so its success or error reaches the bound callback on a Handler's looper
 * thread. After bind stores the handler and callback, onSuccess or onError either calls the
 * callback inline or posts the shared ResultTask. That task calls the callback later and then
 * calls release. recycle clears both fields, which bind requires before it can be called again.
 */
package cn.selberix.ucc.tools.callback;

import android.os.Handler;

import cn.selberix.ucc.core.export.callback.ResultCallback;
import cn.selberix.ucc.tools.pool.Recyclable;

/**
 * 异步设置响应数据
 */
public class AsyncCallback implements ResultCallback, Recyclable {

    private volatile Handler handler;
    private final ResultTask task;
    private volatile ResultCallback callback;

    /**
     * Runnable holding one pending result. The outer class keeps a single instance, so each
     * cross-thread post overwrites the fields set by the previous one.
     */
    public static class ResultTask implements Runnable {

        private volatile int code;
        private volatile String message;
        private volatile Object[] args;
        private volatile boolean success = false;
        private final AsyncCallback owner;

        public ResultTask(AsyncCallback owner) {
            this.owner = owner;
        }

        public ResultTask setError(int code, String message, Object... args) {
            this.code = code;
            this.message = message;
            this.args = args;
            this.success = false;
            return this;
        }

        public ResultTask setSuccess() {
            this.code = 0;
            this.message = "";
            this.args = null;
            this.success = true;
            return this;
        }

        @Override
        public void run() {
            if (success) {
                // Reads owner.callback when the looper runs the task, not when it was posted, so
                // it uses whatever the owner holds at that moment.
                owner.callback.onSuccess();
            } else {
                owner.callback.onError(code, message, args);
            }
            owner.release();
        }
    }

    public AsyncCallback() {
        this.task = new ResultTask(this);
    }

    public AsyncCallback bind(Handler handler, ResultCallback callback) {
        // Both fields must be null, as on a new instance or after recycle; otherwise binding again
        // throws.
        if (this.handler != null || this.callback != null) {
            throw new IllegalStateException("can't resume before recycle!");
        }
        this.handler = handler;
        this.callback = callback;
        return this;
    }

    @Override
    public void onSuccess() {
        // With no bound callback the result is dropped and only release runs.
        if (callback == null) {
            release();
            return;
        }
        // Posts only when a handler exists and the caller is on another thread; a null handler, or
        // a call from the looper's own thread, gets a synchronous call.
        if (handler != null && !Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task.setSuccess());
        } else {
            callback.onSuccess();
            release();
        }
    }

    @Override
    public void onError(int code, String message, Object... args) {
        if (callback == null) {
            release();
            return;
        }
        if (handler != null && !Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task.setError(code, message, args));
        } else {
            callback.onError(code, message, args);
            release();
        }
    }

    @Override
    public void recycle() {
        callback = null;
        handler = null;
    }

    public void release() {

    }
}
