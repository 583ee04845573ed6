/*
 * Delivers incoming packets and packet errors to a wrapped PacketListener on a Handler's looper
 * thread. Each call takes a PacketTask from a pool and fills it as either a packet or an error.
 * The task is posted from other threads, or run at once on the looper thread; either way it calls
 * the listener and puts itself back in the pool. Without a handler the listener is called directly
 * and no task is used.
 */
package cn.selberix.ucc.tools.callback;

import android.os.Handler;

import cn.selberix.ucc.core.connect.listener.PacketListener;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.pool.Recyclable;

/**
 * 消息请求回调调度器
 */
public class PacketListenerDispatcher implements PacketListener {

    private final Handler handler;
    private final ObjectPool<PacketTask> taskPool;
    private final PacketListener listener;

    public PacketListenerDispatcher(Handler handler, PacketListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.taskPool = new ObjectPool<>(2, new ObjectFactory<PacketTask>() {
            @Override
            public PacketTask generate() {
                return new PacketTask(taskPool, PacketListenerDispatcher.this.listener);
            }
        });
    }

    @Override
    public void onError(Packet packet, int code, String message) {
        if (handler == null) {
            listener.onError(packet, code, message);
            return;
        }
        // Each call gets its own pooled task, so events queued at the same time do not share
        // fields, as they would with a single task.
        final PacketTask task = taskPool.acquire().onError(packet, code, message);
        if (!Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task);
        } else {
            // Running inline still goes through the task, so the task returns to the pool on both
            // paths.
            task.run();
        }
    }

    @Override
    public void onPacket(Packet packet) {
        if (handler == null) {
            listener.onPacket(packet);
            return;
        }
        final PacketTask task = taskPool.acquire().onPacket(packet);
        if (!Thread.currentThread().equals(handler.getLooper().getThread())) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    public static class PacketTask implements Runnable, Recyclable {

        private volatile int code;
        private volatile String message;
        private volatile Packet packet;
        /**
         * Chooses the listener method in run: true calls onPacket, false calls onError.
         */
        private volatile boolean packetOnly = false;

        private final PacketListener listener;
        private final ObjectPool<PacketTask> taskPool;

        public PacketTask(ObjectPool<PacketTask> taskPool, PacketListener listener) {
            this.taskPool = taskPool;
            this.listener = listener;
        }

        public PacketTask onError(Packet packet, int code, String message) {
            this.code = code;
            this.message = message;
            this.packet = packet;
            this.packetOnly = false;
            return this;
        }

        public PacketTask onPacket(Packet packet) {
            this.code = 0;
            this.message = "";
            this.packet = packet;
            this.packetOnly = true;
            return this;
        }

        /**
         * Resets all four fields so a reused task carries nothing from its last use.
         */
        @Override
        public void recycle() {
            this.packet = null;
            this.code = 0;
            this.message = "";
            this.packetOnly = false;
        }

        @Override
        public void run() {
            if (packetOnly) {
                listener.onPacket(packet);
            } else {
                listener.onError(packet, code, message);
            }
            taskPool.release(this);
        }
    }
}
