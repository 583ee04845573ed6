/*
 * Reports one internal step's outcome as a code and message pair.
 */
package cn.selberix.ieu.rnrp.jsbridge;

/** An internal step's result: its code and message. */
public interface IInternalCallback {
    void onDataCallback(String code, String msg);
}
