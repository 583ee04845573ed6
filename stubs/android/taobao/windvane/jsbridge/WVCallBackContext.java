// Stand-in for WindVane's android.taobao.windvane.jsbridge.WVCallBackContext (not served by any
// registry): hands a bridge call's success or error JSON back to its caller (the page's callback).
package android.taobao.windvane.jsbridge;

public class WVCallBackContext {

    /** Where the JSON of a call's end goes (WindVane's JS side). */
    public interface Receiver {
        void onResult(boolean success, String json);
    }

    private final Receiver receiver;

    public WVCallBackContext(Receiver receiver) {
        this.receiver = receiver;
    }

    public void success(WVResult result) {
        receiver.onResult(true, result.toJsonString());
    }

    public void success(String json) {
        receiver.onResult(true, json);
    }

    public void success() {
        success(new WVResult());
    }

    public void error(WVResult result) {
        receiver.onResult(false, result.toJsonString());
    }

    public void error(String message) {
        WVResult result = new WVResult(WVResult.FAIL);
        result.addData("msg", message);
        error(result);
    }

    public void error() {
        error(new WVResult(WVResult.FAIL));
    }
}
