/*
 * Notified of successful connections and asked how long to wait before reconnecting for a given
 * reason.
 */
package cn.selberix.ucc.core.export.dependencies;

import cn.selberix.ucc.core.export.constants.Reason;

public interface ReconnectStrategy {
    /**
     * 当连接成功
     */
    void onConnected();

    long getReconnectDelay(Reason reason);
}
