/*
 * Gives the log classes a shared nested L whose e() writes a throwable to logcat under the AcLog
 * tag.
 */
package com.r2.diablo.arch.component.aclog;

import android.util.Log;

/** Base of the log items, with the log library's error log. */
public abstract class AcLogItemBase {

    public static final class L {
        private L() {
        }

        public static void e(Throwable tr) {
            Log.e("AcLog", String.valueOf(tr), tr);
        }
    }
}
