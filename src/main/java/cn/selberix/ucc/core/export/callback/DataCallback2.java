package cn.selberix.ucc.core.export.callback;

/**
 * 结果回调
 *
 */
public interface DataCallback2<T> {

    /**
     * 请求成功
     *
     * @param data 回调数据
     */
    void onData2(T data);

    /**
     * 请求失败
     *
     * @param code     状态码
     * @param errorMsg 请求异常信息
     */
    void onError2(int code, String errorMsg, Object... args);

}
