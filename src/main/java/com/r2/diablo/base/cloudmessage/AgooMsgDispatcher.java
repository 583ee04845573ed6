/*
 * Holds one shared dispatcher. AgooAdapter supplies the observer map through setObservers.
 * dispatch parses each body, counts the arrival through AgooStat, and then calls every observer
 * whose key array contains the message's module. A separate thread-safe set records private data
 * protocol names, matched by exact string.
 */
package com.r2.diablo.base.cloudmessage;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.cloudmessage.model.AgooMessage;
import com.r2.diablo.base.cloudmessage.stat.AgooStat;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Turns the push messages that arrive into AgooMessages and hands each to the observer whose key
 * names its module. A message body is the JSON {"module":..,"moduleData":..}.
 */
public class AgooMsgDispatcher {

    private static final AgooMsgDispatcher INSTANCE = new AgooMsgDispatcher();

    private final Set<String> privateProtocols = Collections.synchronizedSet(new HashSet<>());
    /**
     * Volatile because setObservers and dispatch can run on different threads. dispatch reads it
     * once into a local, so a concurrent clear cannot null it partway through the loop.
     */
    private volatile Map<String[], IAgooMsgObserver> observers;

    public static AgooMsgDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerPrivateDataProtocol(String protocol) {
        privateProtocols.add(protocol);
    }

    public boolean isAgooPrivateDataProtocol(String type) {
        return privateProtocols.contains(type);
    }

    void setObservers(Map<String[], IAgooMsgObserver> observers) {
        this.observers = observers;
    }

    /** A message from the push service: its id, its source and its body. */
    void dispatch(String messageId, String source, String body) {
        AgooMessage message = new AgooMessage();
        // A body that is not a JSON object throws here, and the message is dropped before any stat
        // is recorded or any observer is called.
        try {
            JSONObject json = new JSONObject(body);
            message.module = json.optString("module");
            message.moduleData = json.optString("moduleData");
        } catch (Exception e) {
            L.e(e);
            return;
        }
        message.tbMsgId = messageId;
        message.tbMsgSource = source;
        Map<String, String> stat = new HashMap<>();
        stat.put("module", message.module);
        stat.put("msgId", messageId);
        AgooStat.getInstance().statAction("agoo_message_arrive", stat);
        Map<String[], IAgooMsgObserver> map = observers;
        if (map == null) {
            return;
        }
        // Every entry is scanned. A key of ["chat", "chat"] calls its observer twice, and two
        // entries that both list "chat" are each called, in the map's iteration order.
        for (Map.Entry<String[], IAgooMsgObserver> entry : map.entrySet()) {
            for (String module : entry.getKey()) {
                if (module.equals(message.module)) {
                    entry.getValue().onMessage(message);
                }
            }
        }
    }
}
