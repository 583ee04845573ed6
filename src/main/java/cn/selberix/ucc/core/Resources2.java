/*
 * Holds integer resource ids for string messages as compile-time constants, grouped in the nested
 * StringIds class; neither class can be instantiated because both constructors are private.
 */
package cn.selberix.ucc.core;

/**
 * 字符串资源 id
 */
public final class Resources2 {

    private Resources2() {
    }

    /**
     * Each field name describes a channel, state, token or timeout condition, and each value is a
     * plain int constant that callers pass or compare directly, with no lookup done here.
     */
    public static final class StringIds {

        private StringIds() {
        }

        public static final int null_packet = 2131689640;

        public static final int wait_rsp_timeout = 2131690172;

        public static final int null_token = 2131689641;

        public static final int channel_no_connect = 2131689507;

        public static final int channel_send_fail = 2131689508;

        public static final int service_destroy = 2131689658;

        public static final int state_disconnecting = 2131689674;

        public static final int channel_already_close = 2131689506;

        public static final int state_unavailable = 2131689675;

        public static final int state_connecting = 2131689673;

        public static final int fetch_connector_fail = 2131689534;

        public static final int channel_send_time_out = 2131689509;

        public static final int state_connect_fail = 2131689672;
    }
}
