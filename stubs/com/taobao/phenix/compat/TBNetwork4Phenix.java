// Stand-in for the Phenix image library (not served by any registry): the network switches. The trace id is not added to User-Agent.
package com.taobao.phenix.compat;

public class TBNetwork4Phenix {
    public static boolean isUserAgentAddTraceId() {
        return false;
    }
}
