/*
 * Two callbacks, one for the network becoming connected and one for it disconnecting.
 */
package cn.selberix.ucc.core.connect.netstatus;

public interface NetStatusListener {
    void onNetConnect();

    void onNetDisConnect();

}
