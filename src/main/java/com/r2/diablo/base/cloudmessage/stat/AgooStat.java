/*
 * One shared instance forwards statAction to the IMessageStat given to init. Before init, or after
 * init(null), each call does nothing, and no exception is raised.
 */
package com.r2.diablo.base.cloudmessage.stat;

import java.util.Map;

/**
 * Hands the messaging statistics to the app's handler (none: they are dropped).
 */
public class AgooStat {

    private static final AgooStat INSTANCE = new AgooStat();

    private IMessageStat messageStat;

    public static AgooStat getInstance() {
        return INSTANCE;
    }

    public void init(IMessageStat messageStat) {
        this.messageStat = messageStat;
    }

    public void statAction(String action, Map<String, String> data) {
        if (messageStat != null) {
            messageStat.statAction(action, data);
        }
    }
}
