// Stand-in for an mtop SDK framework helper (obfuscated name mtopsdk.framework.util.a_2, not
// served by any registry): c(response) reads api, ret code and data from the response's bytes, as
// for a reply that came from the gateway.
package mtopsdk.framework.util;

import mtopsdk.mtop.domain.MtopResponse;

public final class a_2 {
    private a_2() {
    }

    public static void c(MtopResponse response) {
        try {
            response.parseJsonByte();
        } catch (Exception e) {
            response.setRetCode("ANDROID_SYS_JSONDATA_PARSE_ERROR", String.valueOf(e));
        }
    }
}
