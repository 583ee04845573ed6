/*
 * Forwards the five connection events of a ConnectionListener to a wrapped listener. With no
 * Handler it calls the listener directly; otherwise it posts pooled EventTask objects to that
 * Handler. Each on-method takes a task from the pool, stamps it with an event code and posts it.
 * The task's run maps the code back to the listener method and returns the task to the pool. A
 * static map lets other code register, look up and remove the dispatcher made for a given
 * listener.
 */
package cn.selberix.ucc.tools.callback;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

import cn.selberix.ucc.core.export.listener.connect.ConnectionListener;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.pool.Recyclable;

/**
 * 连接事件回调调度器
 */
public class ConnectEventDispatcher implements ConnectionListener {

    /**
     * Event codes run from 1 to 5. The value 0 is what recycle sets, and it falls into the
     * switch's default branch, so no listener method fires.
     */
    private static final int EVENT_START = 1;
    private static final int EVENT_CONNECT = EVENT_START + 1;
    private static final int EVENT_DISCONNECT = EVENT_START + 2;
    private static final int EVENT_KICK_OFF = EVENT_START + 3;
    private static final int EVENT_STOP = EVENT_START + 4;

    /**
     * Shared by every instance and keyed by the wrapped listener, so putting a second dispatcher
     * for the same listener replaces the first.
     */
    private static final ConcurrentHashMap<ConnectionListener, ConnectEventDispatcher> dispatchers = new ConcurrentHashMap<>();

    private final Handler handler;
    private final ObjectPool<EventTask> taskPool;
    private final ConnectionListener listener;

    public ConnectEventDispatcher(Handler handler, ConnectionListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.taskPool = new ObjectPool<>(2, new ObjectFactory<EventTask>() {
            @Override
            public EventTask generate() {
                // The factory reads taskPool when generate runs, and each task it builds calls the
                // same wrapped listener.
                return new EventTask(taskPool, ConnectEventDispatcher.this.listener);
            }
        });
    }

    public static ConnectEventDispatcher findDispatcher(final ConnectionListener listener) {
        return dispatchers.get(listener);
    }

    public static ConnectEventDispatcher removeDispatcher(final ConnectionListener listener) {
        return dispatchers.remove(listener);
    }

    public static void putDispatcher(final ConnectionListener listener, final ConnectEventDispatcher dispatcher) {
        dispatchers.put(listener, dispatcher);
    }

    @Override
    public void onConnect() {
        // Unlike the packet and receive dispatchers, this posts even when already on the handler's
        // thread, so events always arrive later and in looper queue order.
        if (handler != null) {
            handler.post(taskPool.acquire().setEvent(EVENT_CONNECT));
        } else {
            listener.onConnect();
        }
    }

    @Override
    public void onDisconnect() {
        if (handler != null) {
            handler.post(taskPool.acquire().setEvent(EVENT_DISCONNECT));
        } else {
            listener.onDisconnect();
        }
    }

    @Override
    public void onKickOff() {
        if (handler != null) {
            handler.post(taskPool.acquire().setEvent(EVENT_KICK_OFF));
        } else {
            listener.onKickOff();
        }
    }

    @Override
    public void onStart() {
        if (handler != null) {
            handler.post(taskPool.acquire().setEvent(EVENT_START));
        } else {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        if (handler != null) {
            handler.post(taskPool.acquire().setEvent(EVENT_STOP));
        } else {
            listener.onStop();
        }
    }

    public static class EventTask implements Runnable, Recyclable {

        private final ObjectPool<EventTask> taskPool;
        private final ConnectionListener listener;
        private int event = 0;

        public EventTask(ObjectPool<EventTask> taskPool, ConnectionListener listener) {
            this.taskPool = taskPool;
            this.listener = listener;
        }

        public EventTask setEvent(int event) {
            this.event = event;
            return this;
        }

        @Override
        public void recycle() {
            this.event = 0;
        }

        @Override
        public void run() {
            switch (event) {
                case EVENT_START:
                    listener.onStart();
                    break;
                case EVENT_CONNECT:
                    listener.onConnect();
                    break;
                case EVENT_DISCONNECT:
                    listener.onDisconnect();
                    break;
                case EVENT_KICK_OFF:
                    listener.onKickOff();
                    break;
                case EVENT_STOP:
                    listener.onStop();
                    break;
                default:
                    break;
            }
            // Returning the task after the listener call lets the pool hand it out again for the
            // next event.
            taskPool.release(this);
        }
    }
}
