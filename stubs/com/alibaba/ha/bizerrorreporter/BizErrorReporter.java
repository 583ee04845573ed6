// Stand-in for the HA crash SDK's com.alibaba.ha.bizerrorreporter.BizErrorReporter (outside SDK,
// not served). Its upload of business errors to the HA back end has no place here: send logs the
// report and sends nothing.
package com.alibaba.ha.bizerrorreporter;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;

public class BizErrorReporter {
    private static final BizErrorReporter INSTANCE = new BizErrorReporter();

    public static BizErrorReporter getInstance() {
        return INSTANCE;
    }

    public void send(Context context, BizErrorModule module) {
        Log.w("BizErrorReporter", module.businessType + " " + module.exceptionCode + " "
                + module.exceptionArg1 + " " + module.exceptionDetail, module.throwable);
    }
}
