/*
 * Lets a caller follow one verification flow from onStart to its onFinish with the result.
 */
package cn.selberix.ieu.rnrp;

/** The state of a real-name / real-person flow: it started, then it finished with its result. */
public interface OnRNRPStateChangeListener {
    void onStart();

    void onFinish(boolean success, RespInfo respInfo);
}
