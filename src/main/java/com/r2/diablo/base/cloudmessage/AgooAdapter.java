/*
 * Keeps one process-wide adapter. init stores the settings and must run first, since the register
 * task reads the key, secret and ttid from them when it runs. initAgoo remembers the context and
 * observer map, points AgooMsgDispatcher at the map, installs a receiver that forwards every
 * message to the dispatcher, and registers. Registration success and failure are both reported to
 * AgooStat. reInitAgoo repeats that registration synchronously with the remembered values, and
 * unInitAgoo detaches the receiver and observers before unregistering.
 */
package com.r2.diablo.base.cloudmessage;

import android.content.Context;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.cloudmessage.stat.AgooStat;
import com.r2.diablo.base.cloudmessage.stat.IMessageStat;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

import java.util.Collections;
import java.util.Map;

/**
 * Registers the app with the Agoo push service (key, secret and ttid from the settings) and
 * routes the messages that arrive to {@link AgooMsgDispatcher}.
 */
public class AgooAdapter {

    private static final AgooAdapter INSTANCE = new AgooAdapter();

    /**
     * Null until init runs. The register task dereferences it, so init must have run before that
     * task executes.
     */
    private DiablobaseMessagingSettings settings;
    /**
     * Null until the first initAgoo. While it is null, reInitAgoo does nothing and unInitAgoo
     * skips the unregister call.
     */
    private Context context;
    private Map<String[], IAgooMsgObserver> observerMap;

    public static AgooAdapter getInstance() {
        return INSTANCE;
    }

    public void init(IMessageStat messageStat, DiablobaseMessagingSettings settings) {
        this.settings = settings;
    }

    public void initAgoo(Context context, boolean sync, Map<String[], IAgooMsgObserver> observerMap) {
        this.context = context;
        this.observerMap = observerMap;
        AgooMsgDispatcher.getInstance().setObservers(observerMap);
        TaobaoRegister.setMessageReceiver((messageId, source, body) ->
                AgooMsgDispatcher.getInstance().dispatch(messageId, source, body));
        Runnable register = () -> TaobaoRegister.register(context, settings.getAgooAppKey(),
                settings.getAgooAppSecret(), settings.getTtid(), new IRegister() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        AgooStat.getInstance().statAction("agoo_register_success",
                                Collections.singletonMap("deviceToken", deviceToken));
                    }

                    @Override
                    public void onFailure(String errorCode, String errorDesc) {
                        L.e("AgooAdapter register failed " + errorCode + " " + errorDesc);
                        AgooStat.getInstance().statAction("agoo_register_fail",
                                Collections.singletonMap("code", errorCode));
                    }
                });
        // With sync true, registration runs on the caller's thread before initAgoo returns; with
        // false, it is queued on TaskExecutor and initAgoo returns at once.
        if (sync) {
            register.run();
        } else {
            TaskExecutor.executeTask(register);
        }
    }

    public void reInitAgoo() {
        if (context != null) {
            initAgoo(context, true, observerMap);
        }
    }

    public void unInitAgoo() {
        TaobaoRegister.setMessageReceiver(null);
        AgooMsgDispatcher.getInstance().setObservers(null);
        if (context != null) {
            TaobaoRegister.unregister(context);
        }
    }
}
