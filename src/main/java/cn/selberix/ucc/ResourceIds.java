/*
 * Holds the integer Android string-resource identifiers that the SDK resolves into user-facing
 * messages, grouped in the nested StringIds holder. UccServiceImpl, for example, passes
 * service_destroy to env.getString when a send arrives after shutdown. Neither class can be
 * instantiated.
 */
package cn.selberix.ucc;

public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class StringIds {
        private StringIds() {
        }

        public static final int app_name = 2131689501;

        public static final int channel_already_close = 2131689506;

        public static final int channel_no_connect = 2131689507;

        public static final int channel_send_fail = 2131689508;

        public static final int channel_send_time_out = 2131689509;

        public static final int fetch_connector_fail = 2131689534;

        public static final int net_200_code;

        public static final int null_packet = 2131689640;

        public static final int null_token = 2131689641;

        public static final int parse_key_state_fail;

        public static final int service_destroy;

        public static final int state_connect_fail = 2131689672;

        public static final int state_connecting = 2131689673;

        public static final int state_disconnecting = 2131689674;

        public static final int state_unavailable = 2131689675;

        public static final int wait_rsp_timeout = 2131690172;

        static {
            // These three are assigned in the static initializer, so unlike the others they are
            // not compile-time constants: callers read them at run time instead of inlining the
            // value.
            net_200_code = 2131689639;
            parse_key_state_fail = 2131689642;
            service_destroy = 2131689658;
        }
    }
}
