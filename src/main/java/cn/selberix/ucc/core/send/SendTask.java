/*
 * Pooled unit of one outbound send: the packet, its timing, a retry count and the callbacks
 * waiting for the result. Ordering by executeTime, then taskId, lets PacketSender's sorted map
 * yield the earliest due task first, with ties going to the earlier init; equality and hash use
 * taskId alone. init stamps a new id from a counter shared by all instances and resets the clock,
 * scheduleDelay moves the task later and counts a failure, and recycle zeros everything for reuse.
 */
package cn.selberix.ucc.core.send;

import android.os.SystemClock;

import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.pool.Recyclable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定时任务
 */
public class SendTask implements Recyclable, Comparable<SendTask> {


    /**
     * 任务可能失败，需要重试的包
     */
    public Packet packet;
    /**
     * Set once by init; scheduleDelay leaves it, so it stays the time of first queueing across
     * retries.
     */
    public long createTime;
    /**
     * 基于 SystemClock.elapsedRealtime() 的执行时间
     */
    public long executeTime;
    /**
     * 同一个任务可能添加多个回调，有个 callback 的时候，不创建 list 以内存复用
     */
    private PacketCallback callback;
    private List<PacketCallback> callbacks;
    private int taskId;
    /**
     * Shared across instances and atomic, so init on different threads still gets distinct ids
     * until the int wraps: after 2,147,483,647 the next id is -2,147,483,648, which orders before
     * older tasks at the same time.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);
    /**
     * Bumped only by scheduleDelay; PacketSender compares it with its retry cap.
     */
    public int failCount = 0;

    /**
     * Promotes the single callback to a two-element list when a second arrives; a task with none
     * just takes this one.
     */
    public void addCallback(PacketCallback callback) {
        if (callbacks != null) {
            callbacks.add(callback);
        } else {
            if (this.callback != null) {
                callbacks = new ArrayList<>(2);
                callbacks.add(this.callback);
                this.callback = null;
                callbacks.add(callback);
            } else {
                this.callback = callback;
            }
        }
    }

    /**
     * 先进行时间排序，近的先发送，时间相同的，后添加的后发送
     */
    @Override
    public int compareTo(SendTask another) {
        // Returns 0 only for matching executeTime and taskId, so distinct tasks stay distinct in a
        // sorted map; changing executeTime while the task is a key shifts where this ordering
        // places it.
        if (this.executeTime == another.executeTime) {
            return this.taskId == another.taskId ? 0 : (this.taskId <= another.taskId ? -1 : 1);
        } else {
            return this.executeTime <= another.executeTime ? -1 : 1;
        }
    }


    public void scheduleDelay(long delay) {
        // Measured from now, not from the old executeTime.
        executeTime = SystemClock.elapsedRealtime() + delay;
        failCount++;
    }

    public PacketCallback getCallback() {
        return callback;
    }

    public void dispatchFail(Packet packet, int code, String msg) {
        if (callback != null) {
            callback.onFailure(packet, code, msg);
        } else if (callbacks != null) {
            for (PacketCallback cb : callbacks) {
                cb.onFailure(packet, code, msg);
            }
        }
    }


    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }

        if (another == null || getClass() != another.getClass()) {
            return false;
        }

        SendTask another2 = (SendTask) another;
        // Only taskId counts, matching hashCode; under compareTo two tasks are equal only when
        // their executeTime also matches.
        return (this.taskId == another2.taskId);
    }

    public void dispatchSuccess(Packet packet, Packet response) {
        if (callback != null) {
            callback.onResponse(packet, response);
        } else if (callbacks != null) {
            for (PacketCallback cb : callbacks) {
                cb.onResponse(packet, response);
            }
        }
    }

    public void init(Packet packet, PacketCallback callback) {
        this.packet = packet;
        this.callback = callback;
        createTime = SystemClock.elapsedRealtime();
        executeTime = createTime;
        // 同时间，先发的优先级更高
        taskId = ID_GENERATOR.incrementAndGet();
        failCount = 0;
    }

    @Override
    public int hashCode() {
        return taskId;
    }

    @Override
    public void recycle() {
        packet = null;
        callback = null;
        callbacks = null;
        createTime = 0;
        executeTime = 0;
        // Zeroed ids make recycled tasks equal to each other until init assigns a new one.
        taskId = 0;
        failCount = 0;
    }

    @Override
    public String toString() {
        return "SendTask{" +
                "packet=" + packet +
                ", createTime=" + createTime +
                ", executeTime=" + executeTime +
                ", taskId=" + taskId +
                ", failCnt=" + failCount +
                '}';
    }
}
