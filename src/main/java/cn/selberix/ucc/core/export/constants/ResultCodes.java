/*
 * Groups numeric result codes by category inside nested annotation types that serve only as
 * constant holders. Each category takes its own thousand-range: 1xxx status, 2xxx state, 3xxx
 * token, 4xxx connect, 5xxx network and 6xxx timeout. The server internal error uses a seven-digit
 * value, so it cannot collide with NETWORK_ERROR 5000.
 */
package cn.selberix.ucc.core.export.constants;

public interface ResultCodes {

    @interface StatusCodes {
        int STATUS_START = 1000;
        int STATUS_SEND = 1002;
        int STATUS_RECEIVE = 1003;
        int STATUS_RETRY = 1004;
        int STATUS_CANCEL = 1005;
    }

    @interface StateCodes {
        /**
         * UCC 状态由未连接进入已连接状态
         */
        int STATE_CONNECTED = 2000;

        /**
         * UCC 状态由断开连接进入已连接状态
         */
        int STATE_RECONNECTED = 2001;

        /**
         * UCC 状态进入断开连接状态
         */
        int STATE_DISCONNECTED = 2002;
    }

    /**
     * TOKEN_FAILURE is the code the token proxy sends to waiting callers when the provider returns
     * a null token.
     */
    @interface TokenCodes {
        // Token 获取失败
        int TOKEN_FAILURE = 3000;
        // Token 无效
        int TOKEN_INVALID = 3001;
        // Token 过期
        int TOKEN_EXPIRED = 3002;
        // Token 重复
        int TOKEN_DUPLICATE = 3003;
    }

    @interface ConnectCodes {
        int CONNECT_FAILED = 4000;
    }

    @interface NetworkCodes {
        /**
         * 网络错误
         */
        int NETWORK_ERROR = 5000;
    }

    @interface TimeoutCodes {
        /**
         * 上报超时
         */
        int TIMEOUT = 6000;
    }

    @interface ServerCodes {
        /**
         * ucc 服务内部运行错误
         */
        int INTERNAL_ERROR = 5000004;
    }
}
