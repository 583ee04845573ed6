package cn.selberix.ucc.core.export.callback;

/**
 * 没有返回值，返回错误码的回调
 */
public interface ResultCallback {

    /**
     * 请求成功
     */
    void onSuccess();

    /**
     * 请求失败
     *
     * @param code 失败码
     * @param msg  失败原因
     */
    void onError(int code, String msg, Object... args);

}
