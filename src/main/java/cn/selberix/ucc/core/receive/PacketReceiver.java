/*
 * Parses each inbound byte array as UTF-8 JSON and routes it by its type field: data and req
 * packets go to the ReceiveListener registered for the packet's topic, while resp packets settle
 * the pending request stored under the same session id. Pending requests are pooled ReceiveTask
 * objects kept in pendingTasks, which is read and written under lock. A single delayed handler
 * message on env.handlerThread acts as the timeout clock: each tick checks the first pending entry
 * and re-arms itself while entries remain. The state machine feeds bytes and connection events in
 * through the listeners registered in the constructor.
 */
package cn.selberix.ucc.core.receive;

import android.os.Handler;
import android.os.Message;

import cn.selberix.ucc.core.Resources2;
import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.listener.BytesListener;
import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.dependencies.PacketFilter;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.core.export.listener.connect.ConnectionListener;
import cn.selberix.ucc.core.export.listener.receive.ReceiveListener;
import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;
import cn.selberix.ucc.util.LinkedTreeMap;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收数据，根据协议解释数据，处理成对应的响应结果
 */
public class PacketReceiver implements BytesListener, Handler.Callback, PacketCallback, ConnectionListener {

    private static final String TAG = "[ucc]PacketReceiver";
    /**
     * 等待响应的任务，key 是 sessionId
     */
    private final LinkedTreeMap<String, ReceiveTask> pendingTasks;
    /**
     * Guards pendingTasks in the resp, failure, timeout, add and stop paths; task callbacks are
     * invoked only after it is released.
     */
    private final ReentrantLock lock;
    /**
     * One listener per topic; registering a topic again replaces the earlier listener, and a topic
     * with none drops its data and req packets.
     */
    private final ConcurrentHashMap<String, ReceiveListener> receiveListeners = new ConcurrentHashMap<>();
    private final EnvConfig env;
    private final Handler handler;
    /**
     * Recycles ReceiveTask objects: acquired in addPendingRequest and released once a task's
     * callbacks have run, after which recycle has cleared its fields.
     */
    private final ObjectPool<ReceiveTask> taskPool = new ObjectPool<>(8, new ObjectFactory<ReceiveTask>() {
        @Override
        public ReceiveTask generate() {
            return new ReceiveTask();
        }
    });
    private final TraceReporter statReporter;
    /**
     * Message code of the timeout tick; addPendingRequest clears any queued one before arming it,
     * and handleMessage re-arms it.
     */
    private static final int TIMEOUT_MSG_WHAT = 6001;
    /**
     * Asked on each tick whether the oldest pending request should time out now; when it does not
     * accept, the entry is put back.
     */
    private final PacketFilter timeoutPolicy;

    public PacketReceiver(EnvConfig env, StateMachine stateMachine, TraceReporter statReporter, PacketFilter timeoutPolicy) {
        pendingTasks = new LinkedTreeMap<>();
        lock = new ReentrantLock();
        this.env = env;
        this.statReporter = statReporter;
        this.timeoutPolicy = timeoutPolicy;
        // handleMessage runs on the looper of env.handlerThread, so the timeout path is serialized
        // with other work on that thread.
        handler = new Handler(env.handlerThread.getLooper(), this);
        // Wires this receiver to the state machine: onBytes gets inbound frames and the
        // ConnectionListener methods get status changes.
        stateMachine.addReceiveListener(this);
        stateMachine.addConnectStatusListener(this);
    }


    /**
     * 处理 data 事件
     */
    private void dispatchData(String topic, byte[] body) {
        // With no listener for the topic the packet is dropped without a log.
        final ReceiveListener callback = receiveListeners.get(topic);
        if (callback != null) {
            callback.onReceiveData(body);
        }
    }

    /**
     * 处理 req 事件
     */
    private void dispatchReq(String topic, String sessionId, byte[] body) {
        final ReceiveListener callback = receiveListeners.get(topic);
        if (callback != null) {
            callback.onReceiveReq(sessionId, body);
        }
    }

    /**
     * 处理 rsp 事件
     */
    private void handleResp(String topic, String sessionId, String content) throws JSONException {
        ReceiveTask task;
        // Parsed before the lock is taken; malformed content throws to onBytes and the matching
        // request stays pending until a timeout or stop.
        JSONObject respJson = new JSONObject(content);
        lock.lock();
        try {
            // Removing under the lock means a resp, a failure and a timeout racing for one session
            // id can take the task at most once, and only the one that took it dispatches.
            task = pendingTasks.remove(sessionId);
        } finally {
            lock.unlock();
        }
        if (task != null) {
            // optInt and optString default to 0 and an empty string, so a resp lacking code or msg
            // still succeeds with those values.
            final Packet respPacket = Packet.obtainRsp(topic, sessionId, respJson.optInt(PacketConstants.PacketField.CODE), respJson.optString(PacketConstants.PacketField.MSG));
            // anyway, we should dispatch result to callback first
            task.dispatchSuccess(task.packet, respPacket);
            // Released only after dispatch, because recycle clears packet and callbacks.
            taskPool.release(task);
        } else {
            LogDelegate.error(TAG, "缺少rsp对应的回调");

        }
    }


    /**
     * Fails the pending request that shares the failed packet's session id with the given code and
     * message, then returns the task to the pool; with no match it only logs.
     */
    @Override
    public void onFailure(Packet packet, int code, String msg) {
        ReceiveTask task;
        lock.lock();
        try {
            task = pendingTasks.remove(packet.getSessionId());
        } finally {
            lock.unlock();
        }
        if (task != null) {
            task.dispatchFail(packet, code, msg);
            taskPool.release(task);
        } else {
            LogDelegate.error(TAG, "缺少rsp对应的回调");

        }
    }

    /**
     * A successful send reported through this callback changes nothing; the request stays pending
     * until a resp, a failure, a timeout tick or onStop settles it.
     */
    @Override
    public void onResponse(Packet request, Packet response) {
    }


    @Override
    public void onBytes(byte[] bytes) {
        // Each call handles one whole JSON frame.
        final String jsonString = new String(bytes, Charset.forName("UTF-8"));
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString yields an empty string for a missing key, so a frame without a type field
            // falls to the default branch and is only logged.
            final String topic = jsonObject.optString(PacketConstants.PacketField.TOPIC);
            final String type = jsonObject.optString(PacketConstants.PacketField.TYPE);
            final String sessionId = jsonObject.optString(PacketConstants.PacketField.SESSION_ID);
            final String content = jsonObject.optString(PacketConstants.PacketField.CONTENT);
            switch (type) {
                case PacketConstants.PacketType.DATA:
                    // getBytes without a charset uses the platform default, which on Android is
                    // UTF-8.
                    dispatchData(topic, content.getBytes());
                    break;
                case PacketConstants.PacketType.REQ:
                    dispatchReq(topic, sessionId, content.getBytes());
                    break;
                case PacketConstants.PacketType.RESP:
                    handleResp(topic, sessionId, content);
                    break;
                default:
                    LogDelegate.error(TAG, "未知的数据类型 data = %s", jsonString);
                    break;
            }
        } catch (Exception e) {
            // Any exception, from parsing or from a listener, is reported as unknown_cmd with its
            // text and logged; nothing propagates to the caller.
            statReporter.report(
                    "ucc",
                    "unknown_cmd",
                    RecyclableMapImp.obtain().put2("message", "" + e));
            LogDelegate.error(TAG, e.getMessage());
        }
    }

    /**
     * Drops all listeners and pending tasks without running their callbacks or returning the tasks
     * to the pool; a queued timeout tick then finds an empty map and stops.
     */
    public void clearAll() {
        receiveListeners.clear();
        pendingTasks.clear();
    }

    /**
     * A later register for the same topic replaces this listener; each call is also reported as
     * register_topic.
     */
    public void registerReceiveListener(String topic, ReceiveListener listener) {
        LogDelegate.debug(TAG, "registerOnReceiveListener() topic = %s", topic);
        statReporter.report(
                "ucc",
                "register_topic",
                RecyclableMapImp.obtain()
                        .put2("k1", topic));
        receiveListeners.put(topic, listener);
    }

    /**
     * Timeout tick: takes the first pending entry and, if the policy accepts its packet, fails it
     * with 3003, so at most one request expires per tick. Example: three requests pending with
     * waitRspTimeout of 10,000 ms, all accepted, expire one per tick about 10 s apart, the first
     * tick counting from when the map went from empty to one entry.
     */
    @Override
    public boolean handleMessage(Message msg) {
        ReceiveTask task = null;
        lock.lock();
        try {
            // The tick is not re-armed here; addPendingRequest arms a fresh one when the map next
            // goes from empty to one entry.
            if (pendingTasks.isEmpty()) {
                // 已经没有请求了，直接返回
                return true;
            }
            final Map.Entry<String, ReceiveTask> firstEntry = pendingTasks.firstEntry();

            pendingTasks.remove(firstEntry.getKey());
            task = firstEntry.getValue();

            // A refused task is re-inserted under its own key and stays pending; only the accepted
            // case goes on to dispatch.
            if (!timeoutPolicy.accepts(task.packet)) {
                pendingTasks.put(firstEntry.getKey(), firstEntry.getValue());
                task = null;
            }
            // 如果还有剩余任务，继续调度
            if (!pendingTasks.isEmpty()) {
                // Re-armed only while something remains, so an emptied map stops the clock.
                handler.sendEmptyMessageDelayed(TIMEOUT_MSG_WHAT, env.waitRspTimeout);
            }
        } finally {
            lock.unlock();
        }
        // Failure is dispatched after unlocking so callbacks never run under the lock.
        if (task != null) {
            task.dispatchFail(task.packet, 3003, env.getString(Resources2.StringIds.wait_rsp_timeout));
            taskPool.release(task);
        }
        return true;
    }


    /**
     * Returns true only when a new task was stored. A null packet fails the callback at once with
     * 4000, and a session id already pending gets this callback appended to its task; both return
     * false.
     */
    public boolean addPendingRequest(final Packet packet, PacketCallback callback) {

        if (packet == null) {
            if (callback != null) {
                callback.onFailure(null, 4000, env.getString(Resources2.StringIds.null_packet));
            }
            return false;
        }

        lock.lock();
        try {
            if (pendingTasks.containsKey(packet.getSessionId())) {
                // dispatch result to different callback
                ReceiveTask task = pendingTasks.get(packet.getSessionId());
                task.addCallback(callback);
                return false;
            }
            // Only the first entry starts the timeout clock; later entries rely on the tick
            // re-arming itself.
            ReceiveTask task = taskPool.acquire().init(packet, callback);
            pendingTasks.put(packet.getSessionId(), task);
            // Size 1 means the map was empty, so any queued timeout message is stale and replaced.
            if (pendingTasks.size() == 1) {
                handler.removeMessages(TIMEOUT_MSG_WHAT);
                handler.sendEmptyMessageDelayed(TIMEOUT_MSG_WHAT, env.waitRspTimeout);
            }
        } finally {
            lock.unlock();
        }
        return true;
    }


    /**
     * Removes by topic only; later data and req packets for it are dropped. Reported as
     * unregister_topic.
     */
    public void unregisterReceiveListener(String topic) {
        LogDelegate.debug(TAG, "unRegisterOnReceiveListener() topic = %s", topic);
        statReporter.report(
                "ucc",
                "unregister_topic",
                RecyclableMapImp.obtain()
                        .put2("k1", topic));
        receiveListeners.remove(topic);
    }

    /**
     * Among lifecycle events only onStop clears pending requests; connect, disconnect, start and
     * kick-off leave them to a resp or the timeout tick.
     */
    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onStart() {

    }


    /**
     * Empties pendingTasks under the lock, then fails each collected task with 2000 and the
     * state-unavailable text and returns it to the pool. A queued timeout tick may still fire and
     * then sees an empty map.
     */
    @Override
    public void onStop() {
        List<ReceiveTask> tasks;
        lock.lock();
        try {
            tasks = pendingTasks.values();
            pendingTasks.clear();
        } finally {
            lock.unlock();
        }
        for (ReceiveTask task : tasks) {
            if (task != null) {
                task.dispatchFail(task.packet, 2000, env.getString(Resources2.StringIds.state_unavailable));
                taskPool.release(task);
            } else {
                LogDelegate.error(TAG, "缺少rsp对应的回调");
            }
        }
    }

    @Override
    public void onKickOff() {

    }
}
