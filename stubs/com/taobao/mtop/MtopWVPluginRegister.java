// Stand-in for the mtop SDK's com.taobao.mtop.MtopWVPluginRegister (not served by any registry):
// would register the mtop bridge for web pages; the pages' side of mtop is not rebuilt here, so
// register() records only that it was asked.
package com.taobao.mtop;

public class MtopWVPluginRegister {
    private static volatile boolean sRegistered;

    public static void register() {
        sRegistered = true;
    }
}
