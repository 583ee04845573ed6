/*
 * Sends outbound packets through the state machine on a handler thread and retries failed sends as
 * a retry policy directs. sendPacket checks the reject policy, then posts a pooled SendTask; the
 * handler merges it into a matching existing task or sends it, keeping it in sentTasks keyed by
 * packet until onPacket or onError reports the result. A failure either re-queues the task in
 * pendingTasks, ordered by execute time and drained by checkPendingTasks, or fails its callbacks.
 * onConnect pulls queued retries forward, onStop fails them with 2000, and taskCount mirrors both
 * maps for the reject policy.
 */
package cn.selberix.ucc.core.send;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.listener.PacketListener;
import cn.selberix.ucc.core.connect.state.base.ChannelStatus;
import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.dependencies.PacketResponseListener;
import cn.selberix.ucc.core.export.dependencies.PacketTransport;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.core.export.listener.connect.ConnectionListener;
import cn.selberix.ucc.tools.callback.ConnectEventDispatcher;
import cn.selberix.ucc.tools.callback.PacketListenerDispatcher;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 发送数据
 */
public class PacketSender implements ConnectionListener, Handler.Callback, PacketListener {

    private static final String TAG = "[ucc]PacketSender";
    private final PacketResponseListener rejectPolicy;
    private final EnvConfig env;
    private final StateMachine connection;
    /**
     * Decides the retry delay for a failed send and is told through dispatchPacket on success, on
     * an idle state machine and when retries run out.
     */
    private final PacketTransport retryPolicy;
    /**
     * Queued plus in-flight tasks, written on the handler thread and read by callers.
     */
    private volatile int taskCount;
    private final TraceReporter statReporter;
    /**
     * 执行任务的延迟
     */
    private static final long RETRY_DELAY_MS = 1000L;
    /**
     * Retries allowed per task: failCount runs 0 to 7 through eight retries, so a task gets at
     * most nine send attempts and the ninth failure is final.
     */
    private static final int MAX_RETRY_COUNT = 8;
    private final Handler handler;
    /**
     * 等待网络回包的消息
     */
    private final Map<Packet, SendTask> sentTasks = new HashMap<>();
    /**
     * 先保存要发送的任务
     */
    private final TreeMap<SendTask, SendTask> pendingTasks;
    /**
     * SendTask objects come from here in sendPacket and go back after success, final failure or
     * onStop.
     */
    private final ObjectPool<SendTask> taskPool = new ObjectPool<>(16, new ObjectFactory<SendTask>() {
        @Override
        public SendTask generate() {
            return new SendTask();
        }
    });
    /**
     * Posted by postSend with the task in obj.
     */
    private static final int MSG_SEND_TASK = 2001;
    /**
     * Wake-up to drain due retries; scheduleCheck keeps at most one queued.
     */
    private static final int MSG_CHECK_PENDING = 2002;

    public PacketSender(EnvConfig env, StateMachine connection, PacketTransport retryPolicy, PacketResponseListener rejectPolicy, TraceReporter statReporter) {
        pendingTasks = new TreeMap<>();
        this.env = env;
        this.connection = connection;
        this.retryPolicy = retryPolicy;
        this.rejectPolicy = rejectPolicy;
        this.statReporter = statReporter;
        handler = new Handler(env.handlerThread.getLooper(), this);
        // Status changes and send results reach this object through dispatchers built on this
        // sender's handler.
        connection.addConnectStatusListener(new ConnectEventDispatcher(handler, this));
        connection.addPacketSendListener(new PacketListenerDispatcher(handler, this));
    }

    /**
     * Ends the packet's trace as send_fail and fails every callback; the caller decides whether to
     * release the task.
     */
    private void failTask(SendTask task, int code, String msg) {
        final Packet packet = task.packet;
        statReporter.endTrace(
                packet.getId(),
                "ucc",
                "send_fail",
                RecyclableMapImp.obtain()
                        .put2("code", code)
                        .put2("message", msg)
                        .put2("k1", packet.getId())
                        .put2("k2", packet.getTopic())
                        .put2("k3", packet.getType())
                        .put2("k4", packet.getSessionId()));
        task.dispatchFail(task.packet, code, msg);
    }


    private void checkPendingTasks() {
        LogDelegate.debug(TAG, "checkPendingTask() 检查需要发送的任务");
        if (pendingTasks.isEmpty()) {
            LogDelegate.info(TAG, "没有要发送的消息");
            return;
        }
        // Shifted one RETRY_DELAY_MS ahead, so any task due within the next second is sent in this
        // pass instead of waiting for another wake-up.
        final long currentTime = SystemClock.elapsedRealtime() + RETRY_DELAY_MS;
        while (!pendingTasks.isEmpty()) {
            // firstEntry is the earliest executeTime, ties by taskId, per SendTask.compareTo.
            final Map.Entry<SendTask, SendTask> taskEntry = pendingTasks.firstEntry();
            final SendTask task = taskEntry.getValue();
            if (currentTime < task.executeTime) {
                // Adding RETRY_DELAY_MS back makes the wait equal executeTime minus now: now
                // 10,000 and executeTime 12,500 give currentTime 11,000 and delay 1,000 + 1,500 =
                // 2,500.
                final long delay = RETRY_DELAY_MS + (task.executeTime - currentTime);
                LogDelegate.debug(TAG, "延迟发送 %d = ", delay);
                scheduleCheck(delay);
                return;
            } else {
                // Removed before doSend so the task sits in only one of the two maps.
                pendingTasks.remove(task);
                doSend(task);
            }
        }
    }

    private void scheduleCheck(long delay) {
        // Clearing first keeps a single check queued, so the newest delay wins whether shorter or
        // longer.
        handler.removeMessages(MSG_CHECK_PENDING);
        handler.sendEmptyMessageDelayed(MSG_CHECK_PENDING, delay);
    }

    private void updateTaskCount() {
        // Recomputed after each map change so checkRejected sees queued plus in-flight work.
        taskCount = pendingTasks.size() + sentTasks.size();
    }

    /**
     * Hands the task to the handler thread, where the duplicate check and sending happen.
     */
    private void postSend(SendTask sendTask) {
        final Message msg = Message.obtain();
        msg.what = MSG_SEND_TASK;
        msg.obj = sendTask;
        handler.sendMessage(msg);
    }

    private void retryOrFail(SendTask task, int code, String msg) {
        // With the state machine IDLE no retry is attempted: callbacks fail with the given code,
        // the policy is told via dispatchPacket, and the task returns to the pool.
        if (connection.getStatus() == ChannelStatus.IDLE) {
            LogDelegate.warn(TAG, "状态机没有启动 sendTask = %s", task);
            failTask(task, code, msg);
            // 都已经关闭了，没必要重试了
            retryPolicy.dispatchPacket(task.packet);
            taskPool.release(task);
            return;
        }
        if (task.failCount < MAX_RETRY_COUNT) {
            // The policy gets the failure code and the unchanged createTime; a negative delay
            // means give up, zero or more re-queues the task.
            long delay = retryPolicy.sendPacket(code, task.createTime, task.packet);
            if (delay >= 0) {
                LogDelegate.debug(TAG, "决策重试 sendTask = %s, delay = %d", task, delay);
                // scheduleDelay sets executeTime and bumps failCount before the task enters the
                // sorted map, whose order depends on executeTime.
                task.scheduleDelay(delay);
                pendingTasks.put(task, task);
                // Zero delay makes checkPendingTasks decide at once whether to send now or re-arm
                // for the earliest task.
                scheduleCheck(0);
            } else {
                LogDelegate.debug(TAG, "决策不重试 sendTask = %s", task);
                failTask(task, code, msg);
                taskPool.release(task);
            }
        } else {
            LogDelegate.error(TAG, "超过最大重试次数 sendTask = %s", task);
            failTask(task, code, msg);
            retryPolicy.dispatchPacket(task.packet);
            taskPool.release(task);
        }
    }


    /**
     * Returns true when the packet was refused; its callback then gets 3001. A new result is
     * created on each call. The policy sees the count of queued plus in-flight tasks.
     */
    private boolean checkRejected(Packet packet, PacketCallback callback) {
        if (rejectPolicy != null) {
            final PacketResponseListener.ResponseResult rejectResult = new PacketResponseListener.ResponseResult();
            rejectPolicy.onPacketResponse(packet, taskCount, rejectResult);
            // rejectResult.message becomes the 3001 failure text.
            if (rejectResult.success) {
                statReporter.report(
                        "ucc",
                        "reject_policy",
                        RecyclableMapImp.obtain()
                                .put2("k1", packet.getId())
                                .put2("k2", packet.getTopic())
                                .put2("k3", packet.getType())
                                .put2("k4", packet.getSessionId()));
                if (callback != null) {
                    callback.onFailure(packet, 3001, rejectResult.message);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 已有相同的任务时，把回调合并到已有任务上
     */
    private boolean isNotDuplicate(Message msg) {
        final SendTask sendTask = (SendTask) msg.obj;
        // Looks first for an in-flight task with an equal packet, then for a queued one; the
        // queued lookup uses compareTo, so it matches only the same executeTime and taskId.
        SendTask existTask = sentTasks.get(sendTask.packet);
        if (existTask == null) {
            existTask = pendingTasks.get(sendTask);
        }
        if (existTask != null) {
            // Only the newer callback is merged; the existing task keeps its place and timing.
            if (sendTask.getCallback() != null) {
                existTask.addCallback(sendTask.getCallback());
            }
            return false;
        } else {
            return true;
        }
    }

    private void doSend(SendTask task) {
        // Stored before connection.send so the result callback can find the task by its packet.
        sentTasks.put(task.packet, task);
        updateTaskCount();
        final Packet packet = task.packet;
        LogDelegate.debug(TAG, "发送消息 packet = %s", packet);
        connection.send(packet);
    }


    @Override
    public void onError(Packet packet, int code, String msg) {
        LogDelegate.error(TAG, "发送失败 onSendFail() called with: packet = [%s], code = [%d], msg = [%s]", packet, code, msg);
        // The in-flight entry is removed before retryOrFail, which may re-queue the task in
        // pendingTasks, and the count is refreshed after.
        SendTask task = sentTasks.remove(packet);
        retryOrFail(task, code, msg);
        updateTaskCount();
    }

    @Override
    public void onPacket(Packet packet) {
        LogDelegate.info(TAG, "发送成功 onSendSuccess() called with: packet = [%s]", packet);
        statReporter.finishTrace(
                packet.getId(),
                "ucc",
                "send_success",
                RecyclableMapImp.obtain()
                        .put2("k1", packet.getId())
                        .put2("k2", packet.getTopic())
                        .put2("k3", packet.getType())
                        .put2("k4", packet.getSessionId()));
        // The retry policy hears of the success before callbacks run.
        retryPolicy.dispatchPacket(packet);
        SendTask task = sentTasks.remove(packet);
        updateTaskCount();
        // Callbacks get Packet.SUCCESS as the response; the task is released afterwards.
        task.dispatchSuccess(packet, Packet.SUCCESS);
        taskPool.release(task);
    }


    /**
     * Empties both maps without failing callbacks or releasing tasks; a queued check then finds
     * nothing.
     */
    public void clearAll() {
        pendingTasks.clear();
        sentTasks.clear();
        updateTaskCount();
    }


    /**
     * Returns false for other codes so the handler treats them as unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND_TASK:
                if (isNotDuplicate(msg)) {
                    doSend((SendTask) msg.obj);
                }
                return true;
            case MSG_CHECK_PENDING:
                checkPendingTasks();
                return true;
        }
        return false;
    }


    /**
     * 先保存起来，然后发送
     */
    public void sendPacket(final Packet packet, PacketCallback callback) {
        // A null packet fails at once with 4000 and nothing is queued.
        if (packet == null) {
            if (callback != null) {
                callback.onFailure(null, 4000, env.getString(Resources2.StringIds.null_packet));
            }
            return;
        }
        if (checkRejected(packet, callback)) {
            return;
        }
        // Marks send_start on the packet's trace; onPacket closes it with send_success and
        // failTask with send_fail.
        statReporter.resumeTrace(
                packet.getId(),
                "ucc",
                "send_start",
                RecyclableMapImp.obtain()
                        .put2("k1", packet.getId())
                        .put2("k2", packet.getTopic())
                        .put2("k3", packet.getType())
                        .put2("k4", packet.getSessionId()));

        // The task is acquired and initialized on the caller's thread; map updates happen once the
        // handler runs it.
        SendTask sendTask = taskPool.acquire();
        sendTask.init(packet, callback);
        postSend(sendTask);
    }

    /**
     * Pulls queued retries forward after reconnecting. Walking in order from now minus
     * RETRY_DELAY_MS, each not-yet-due task gets the next millisecond, which keeps their relative
     * order. Example: now 50,000 with tasks at 52,000, 53,000 and 60,000 gives 49,000, 49,001 and
     * 49,002, and the check then sends all three.
     */
    @Override
    public void onConnect() {
        long currentTime = SystemClock.elapsedRealtime() - RETRY_DELAY_MS;
        for (Map.Entry<SendTask, SendTask> entry : pendingTasks.entrySet()) {
            SendTask task = entry.getValue();
            // The walk stops at the first task already due by this mark; it and every task after
            // it keep their times.
            if (currentTime >= task.executeTime) {
                // 排序根据send的时间
                break;
            } else {
                task.executeTime = currentTime;
                currentTime++;
            }
        }
        scheduleCheck(0);
    }

    /**
     * Disconnect, start and kick-off change nothing here; queued retries keep their times until
     * onConnect or onStop.
     */
    @Override
    public void onDisconnect() {

    }

    @Override
    public void onStart() {

    }


    /**
     * Fails each queued retry with 2000 and the state-unavailable text and returns it to the pool;
     * in-flight tasks in sentTasks wait for their results.
     */
    @Override
    public void onStop() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        // 清理 pendingTasks
        for (Map.Entry<SendTask, SendTask> entry : pendingTasks.entrySet()) {
            SendTask task = entry.getValue();
            failTask(task, 2000, env.getString(Resources2.StringIds.state_unavailable));
            taskPool.release(task);
        }
        pendingTasks.clear();
        updateTaskCount();
    }

    @Override
    public void onKickOff() {

    }
}
