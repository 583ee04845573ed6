// Stand-in for the Phenix image library (not served by any registry): reports image flow statistics. Nothing is reported here (no statistics back end).
package com.taobao.phenix.compat;

import android.content.Context;

public class StatMonitor4Phenix {
    public static void setupFlowMonitor(Context context, Object monitor, int coverage, int warningSize) {
    }
}
