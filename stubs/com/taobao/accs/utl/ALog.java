// Stand-in for the ACCS SDK's log switch com.taobao.accs.utl.ALog (outside SDK, not served): the
// switch is kept; there is no TLog here.
package com.taobao.accs.utl;

public class ALog {

    private static volatile boolean useTlog = true;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }
}
