/*
 * Routes a PacketCallback's response or failure for a request to a bound callback on a Handler's
 * looper thread. bind attaches the handler and callback. onResponse or onFailure either call the
 * callback inline or post the single PacketCallbackTask. recycle clears both fields so the object
 * can be bound again.
 */
package cn.selberix.ucc.tools.callback;

import android.os.Handler;

import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.pool.Recyclable;

/**
 * 消息请求回调调度器
 */
public class PacketCallbackDispatcher implements PacketCallback, Recyclable {

    private volatile Handler handler;
    private final PacketCallbackTask task;
    private volatile PacketCallback callback;

    /**
     * One task per dispatcher, so a new post overwrites packet, code and message before an earlier
     * post has run.
     */
    public static class PacketCallbackTask implements Runnable {

        private volatile Packet packet;
        private volatile Packet secondPacket;
        private volatile int code;
        private volatile String message;
        private volatile boolean success = false;
        private final PacketCallbackDispatcher owner;

        public PacketCallbackTask(PacketCallbackDispatcher owner) {
            this.owner = owner;
        }

        /**
         * secondPacket is left as it was, since the failure path never reads it.
         */
        public PacketCallbackTask setError(Packet packet, int code, String message) {
            this.packet = packet;
            this.code = code;
            this.message = message;
            this.success = false;
            return this;
        }

        public PacketCallbackTask setResult(Packet request, Packet response) {
            this.code = 0;
            this.message = "";
            this.packet = request;
            this.secondPacket = response;
            this.success = true;
            return this;
        }

        @Override
        public void run() {
            if (success) {
                // On success, packet holds the request and secondPacket the response, in the order
                // setResult stored them.
                owner.callback.onResponse(this.packet, this.secondPacket);
            } else {
                owner.callback.onFailure(packet, code, message);
            }
            owner.release();
        }
    }

    public PacketCallbackDispatcher() {
        this.task = new PacketCallbackTask(this);
    }

    public PacketCallbackDispatcher bind(Handler handler, PacketCallback callback) {
        // Throws unless recycle has run since the last bind.
        if (this.handler != null || this.callback != null) {
            throw new IllegalStateException("can't resume before recycle!");
        }
        this.handler = handler;
        this.callback = callback;
        return this;
    }

    @Override
    public void onResponse(Packet request, Packet response) {
        // Nothing is bound, so the result is dropped and only release runs.
        if (callback == null) {
            release();
            return;
        }
        // Calls inline when there is no handler or the caller already runs on the handler's looper
        // thread; posts otherwise.
        if (handler != null && !Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task.setResult(request, response));
        } else {
            callback.onResponse(request, response);
            release();
        }
    }

    @Override
    public void onFailure(Packet request, int code, String msg) {
        if (callback == null) {
            release();
            return;
        }
        if (handler != null && !Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task.setError(request, code, msg));
        } else {
            callback.onFailure(request, code, msg);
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
