// Stand-in for the Taobao APM SDK's com.taobao.application.common.Apm (outside SDK, not served):
// the launch listener type that ApmManager reports the launch stages to.
package com.taobao.application.common;

public interface Apm {

    interface OnAppLaunchListener {
        /** type: cold or hot launch; stage: 0 draw start, 1 displayed, 2 interactive, 3 skipped, 4 finished. */
        void onLaunchChanged(int type, int stage);
    }
}
