/*
 * Per-topic callback for inbound request bodies, which carry a session id, and for plain data
 * bodies.
 */
package cn.selberix.ucc.core.export.listener.receive;

public interface ReceiveListener {

    void onReceiveReq(String sessionId, byte[] body);

    void onReceiveData(byte[] body);

}
