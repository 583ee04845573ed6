/*
 * Four fixed client-error States with codes 10001 to 10004 and Chinese messages for network error,
 * empty state, data parse error and request conversion error; the last argument is always null.
 */
package com.r2.diablo.arch.mpass.base.net.adapter

/** The client's own NG response states (type AEC), for replies that never got a server state. */
object NGCode {
    @JvmField
    val ANDROID_SYS_NETWORK_ERROR = NGResponse.State(NGResponse.State.ANDROID_ERROR_OF_CLIENT, 10001, "网络错误", null)

    @JvmField
    val ANDROID_SYS_STATE_BLANK = NGResponse.State(NGResponse.State.ANDROID_ERROR_OF_CLIENT, 10002, "返回状态为空", null)

    @JvmField
    val ANDROID_SYS_JSONDATA_PARSE_ERROR = NGResponse.State(NGResponse.State.ANDROID_ERROR_OF_CLIENT, 10003, "数据解析错误", null)

    @JvmField
    val ANDROID_SYS_NETWORK_REQUEST_CONVERT_ERROR = NGResponse.State(NGResponse.State.ANDROID_ERROR_OF_CLIENT, 10004, "请求转换错误", null)
}
