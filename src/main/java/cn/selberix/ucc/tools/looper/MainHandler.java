/*
 * Handler bound to the main Looper, created once on the first getInstance call through
 * holder-class initialization, which the JVM runs once.
 */
package cn.selberix.ucc.tools.looper;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public MainHandler(Looper looper) {
        super(looper);
    }

    public static MainHandler getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static MainHandler instance = new MainHandler(Looper.getMainLooper());

        private InstanceHolder() {}
    }

}
