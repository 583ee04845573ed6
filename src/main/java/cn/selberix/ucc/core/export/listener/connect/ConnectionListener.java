/*
 * Callbacks a component implements to hear connection lifecycle changes, including a server-forced
 * logout.
 */
package cn.selberix.ucc.core.export.listener.connect;

public interface ConnectionListener {


    void onConnect();

    void onStart();

    void onStop();

    /**
     * 连接已经失效
     */
    void onDisconnect();

    /**
     * 服务器主动下线
     */
    void onKickOff();
}
