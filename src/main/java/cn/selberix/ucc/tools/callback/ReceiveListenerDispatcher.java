/*
 * Relays received data and request messages to a wrapped ReceiveListener. Without a handler it
 * calls the listener directly; otherwise it uses pooled ReceiveTask objects. A task is posted from
 * other threads or run inline on the handler's looper thread, then returns itself to the pool.
 */
package cn.selberix.ucc.tools.callback;

import android.os.Handler;
import android.text.TextUtils;

import cn.selberix.ucc.core.export.listener.receive.ReceiveListener;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.pool.Recyclable;

public class ReceiveListenerDispatcher implements ReceiveListener {

    private final Handler handler;
    private final ObjectPool<ReceiveTask> taskPool;
    private final ReceiveListener listener;

    public ReceiveListenerDispatcher(Handler handler, ReceiveListener listener) {
        this.handler = handler;
        this.listener = listener;
        // The factory ties each new task to this pool and the wrapped listener.
        this.taskPool = new ObjectPool<>(6, new ObjectFactory<ReceiveTask>() {
            @Override
            public ReceiveTask generate() {
                return new ReceiveTask(taskPool, ReceiveListenerDispatcher.this.listener);
            }
        });
    }

    @Override
    public void onReceiveData(byte[] bytes) {
        if (handler == null) {
            listener.onReceiveData(bytes);
            return;
        }
        // Request is set to null explicitly because recycle clears only data, so a reused task
        // could still hold an earlier request string.
        final ReceiveTask task = taskPool.acquire().setData(bytes).setRequest(null);
        if (!Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    @Override
    public void onReceiveReq(String s, byte[] bytes) {
        if (handler == null) {
            listener.onReceiveReq(s, bytes);
            return;
        }
        // Both fields are set on every acquire, so no value from the task's previous use survives.
        final ReceiveTask task = taskPool.acquire().setRequest(s).setData(bytes);
        if (!Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    public static class ReceiveTask implements Runnable, Recyclable {

        private byte[] data;
        private String request;
        private final ObjectPool<ReceiveTask> taskPool;
        private final ReceiveListener listener;

        public ReceiveTask(ObjectPool<ReceiveTask> taskPool, ReceiveListener listener) {
            this.taskPool = taskPool;
            this.listener = listener;
        }

        public ReceiveTask setData(byte[] data) {
            this.data = data;
            return this;
        }

        public ReceiveTask setRequest(String request) {
            this.request = request;
            return this;
        }

        @Override
        public void recycle() {
            this.data = null;
        }

        @Override
        public void run() {
            // TextUtils.isEmpty is true for both null and "", so either value selects the
            // data-only callback. For example, request "" with bytes b calls onReceiveData(b), not
            // onReceiveReq.
            if (TextUtils.isEmpty(request)) {
                listener.onReceiveData(data);
            } else {
                listener.onReceiveReq(request, data);
            }
            taskPool.release(this);
        }
    }
}
