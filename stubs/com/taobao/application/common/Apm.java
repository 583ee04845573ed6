// Stand-in for Taobao APM (not served by any registry): the listener of the app's launch stages (0 draw start, 1 displayed,
// 2 interactive, 3 interactive skipped, 4 launch finished; type 0 is a cold launch).
package com.taobao.application.common;

public interface Apm {
    interface OnAppLaunchListener {
        void onLaunchChanged(int type, int stage);
    }
}
