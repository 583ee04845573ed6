/*
 * Names the module, the parameter keys and the event names passed to the stats reporter.
 * Annotation members are implicitly public static final, so the nested types act only as
 * namespaces. Events come in start, success and fail groups. In the token flow, FETCH_TOKEN_*
 * brackets the whole request, whether it is served from memory, from storage or from the network,
 * while FETCH_TOKEN_NET_* brackets only the provider call. The string values are what gets
 * reported, so renaming one changes the recorded data.
 */
package cn.selberix.ucc.core.export.constants;

/**
 * In the shown code, ParamKeys.MESSAGE carries a repeated token text, an unknown command's raw
 * JSON or cmd, or an exception's text. Events such as KICK_OFF are reported without parameters.
 * DUPLICATE_TOKEN marks a provider returning the same token again, and UNKNOWN_CMD covers both
 * unrecognized data and any request frame.
 */
public interface StatConstants {
    /**
     * 模块名
     */
    @interface ModuleInfo2 {
        /**
         * Passed as the module argument of every report and trace call in the token proxy and the
         * connection controller.
         */
        String MODULE_NAME = "ucc";
    }

    /**
     * 埋点参数
     */
    @interface ParamKeys {
        /// 行为发生时间 timestamp
        String AC_TIME = "ac_time";
        /// 行为耗时 timestamp
        String AC_COST_TIME = "ac_cost_time";
        /// 标记上报次数
        String COUNT = "count";
        /// 标识同一个链路
        String TRACE_ID = "trace_id";
        /**
         * 错误码
         */
        String CODE = "code";
        /**
         * 错误信息
         */
        String MESSAGE = "message";
        /// 额外参数 1
        String KEY1 = "k1";
        /// 额外参数 2
        String KEY2 = "k2";
        /// 额外参数 3
        String KEY3 = "k3";
        /// 额外参数 4
        String KEY4 = "k4";
        /// 额外参数 5
        String KEY5 = "k5";
        /// 额外参数 6
        String KEY6 = "k6";
        /// 额外参数 7
        String KEY7 = "k7";
        /// 额外参数 8
        String KEY8 = "k8";
        /// 额外参数 9
        String KEY9 = "k9";
    }

    /**
     * 事件名称
     */
    @interface EventNames {
        /**
         * 发送数据 开始
         */
        String SEND_START = "send_start";
        /**
         * 发送数据 成功
         */
        String SEND_SUCCESS = "send_success";
        /**
         * 发送数据 失败
         */
        String SEND_FAIL = "send_fail";
        /**
         * 网络连接成功
         */
        String NET_CONNECT = "net_connect";
        /**
         * 网络断开连接
         */
        String NET_DISCONNECT = "net_disconnect";
        /**
         * 连接销毁了（客户端主动销毁）
         */
        String DESTROY = "destroy";
        /**
         * 服务端挤下线
         */
        String KICK_OFF = "kick_off";
        /**
         * 获取 token 开始
         */
        String FETCH_TOKEN_START = "fetch_token_start";
        /**
         * 获取 token 成功
         */
        String FETCH_TOKEN_SUCCESS = "fetch_token_success";
        /**
         * 获取 token 失败
         */
        String FETCH_TOKEN_FAIL = "fetch_token_fail";
        /**
         * 请求外部 token 开始
         */
        String FETCH_TOKEN_NET_START = "fetch_token_net_start";
        /**
         * 请求外部 token 成功
         */
        String FETCH_TOKEN_NET_SUCCESS = "fetch_token_net_success";
        /**
         * 请求外部 token 失败
         */
        String FETCH_TOKEN_NET_FAIL = "fetch_token_net_fail";
        /**
         * 获取服务器链接开始
         */
        String FETCH_CONNECTOR_START = "fetch_connector_start";
        /**
         * 获取服务器链接成功
         */
        String FETCH_CONNECTOR_SUCCESS = "fetch_connector_success";
        /**
         * 获取服务器链接失败
         */
        String FETCH_CONNECTOR_FAIL = "fetch_connector_fail";
        /**
         * 请求外部服务器链接开始
         */
        String FETCH_CONNECTOR_NET_START = "fetch_connector_net_start";
        /**
         * 请求外部服务器链接成功
         */
        String FETCH_CONNECTOR_NET_SUCCESS = "fetch_connector_net_success";
        /**
         * 请求外部服务器链接失败
         */
        String FETCH_CONNECTOR_NET_FAIL = "fetch_connector_net_fail";
        /**
         * 连接服务器开始
         */
        String CONNECT_START = "connect_start";
        /**
         * 连接服务器成功
         */
        String CONNECT_SUCCESS = "connect_success";
        /**
         * 连接服务器失败
         */
        String CONNECT_FAIL = "connect_fail";
        /**
         * 请求外部服务链接开始
         */
        String CONNECT_NET_START = "connect_net_start";
        /**
         * 请求外部服务链接成功
         */
        String CONNECT_NET_SUCCESS = "connect_net_success";
        /**
         * 请求外部服务链接失败
         */
        String CONNECT_NET_FAIL = "connect_net_fail";
        /**
         * 接收到服务端的推送
         */
        String RECEIVE_PUSH = "receive_push";
        /**
         * 接收到未知的消息
         */
        String UNKNOWN_CMD = "unknown_cmd";
        /**
         * 重连机制延时
         */
        String DELAY_CONNECT = "delay_connect";
        /**
         * 发送请求被拒绝
         */
        String REJECT_POLICY = "reject_policy";
        /**
         * 获取的 Token 是同一个，服务端可能没有刷新
         */
        String DUPLICATE_TOKEN = "duplicate_token";
        /**
         * 注册 Topic
         */
        String REGISTER_TOPIC = "register_topic";
        /**
         * 解注册 Topic
         */
        String UNREGISTER_TOPIC = "unregister_topic";
        /**
         * 用户调用 connect
         */
        String USER_CONNECT_START = "user_connect_start";
        /**
         * 用户调用 disconnect
         */
        String USER_DISCONNECT_START = "user_disconnect_start";
    }
}
