/*
 * Wraps a DataCallback2 so a typed result or an error reaches the bound callback on a Handler's
 * looper thread. bind stores the handler and callback. onData2 and onError2 either call the
 * callback inline or post the single TypedCallbackTask. recycle clears both fields so bind can
 * succeed again.
 */
package cn.selberix.ucc.tools.callback;

import android.os.Handler;

import cn.selberix.ucc.core.export.callback.DataCallback2;
import cn.selberix.ucc.tools.pool.Recyclable;

public class TypedCallback<T> implements DataCallback2<T>, Recyclable {

    private volatile Handler handler;
    private final TypedCallbackTask<T> task;
    private volatile DataCallback2<T> callback;

    /**
     * Holds the latest result or error for a post. The owner reuses one instance, so a later post
     * overwrites it before an earlier one has run.
     */
    public static class TypedCallbackTask<T> implements Runnable {

        private volatile int code;
        private volatile String message;
        private volatile Object[] args;
        private volatile T result;
        private volatile boolean success = false;
        private final TypedCallback<T> owner;

        public TypedCallbackTask(TypedCallback<T> owner) {
            this.owner = owner;
        }

        /**
         * result is not cleared here. The error path never reads it, but the task keeps a
         * reference to the last data until the next setResult.
         */
        public TypedCallbackTask<T> setError(int code, String message, Object... args) {
            this.code = code;
            this.message = message;
            this.args = args;
            this.success = false;
            return this;
        }

        public TypedCallbackTask<T> setResult(T data) {
            this.code = 0;
            this.message = "";
            this.args = null;
            this.result = data;
            this.success = true;
            return this;
        }

        @Override
        public void run() {
            if (success) {
                // Reads the callback from the owner at run time rather than keeping its own copy.
                owner.callback.onData2(this.result);
            } else {
                owner.callback.onError2(code, message, args);
            }
            owner.release();
        }
    }

    public TypedCallback() {
        this.task = new TypedCallbackTask<T>((this));
    }

    public TypedCallback<T> bind(Handler handler, DataCallback2<T> callback) {
        if (this.handler != null || this.callback != null) {
            throw new IllegalStateException("can't resume before recycle!");
        }
        this.handler = handler;
        this.callback = callback;
        return this;
    }

    @Override
    public void onData2(T data) {
        if (callback == null) {
            release();
            return;
        }
        // A null handler, or a call from the looper's own thread, gets a synchronous callback
        // followed by release; calls from other threads are posted.
        if (handler != null && !Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task.setResult(data));
        } else {
            callback.onData2(data);
            release();
        }
    }

    @Override
    public void onError2(int code, String message, Object... args) {
        if (callback == null) {
            release();
            return;
        }
        if (handler != null && !Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task.setError(code, message, args));
        } else {
            callback.onError2(code, message, args);
            release();
        }
    }

    @Override
    public void recycle() {
        callback = null;
        handler = null;
    }

    /**
     * Called after each delivery and whenever nothing is bound. Its body is empty, so the handler
     * and callback stay bound until recycle runs.
     */
    public void release() {

    }
}
