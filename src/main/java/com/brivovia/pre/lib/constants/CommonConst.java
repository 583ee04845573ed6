package com.brivovia.pre.lib.constants;

import android.os.Build;

/**
 * Values of the client parameters that every request carries.
 */
public class CommonConst {
    /** Version of this client library. */
    public static final String CLIENT_PARAM_KEY_VE = "1.0.0";
    /** The platform and device the client runs on. */
    public static final String CLIENT_PARAM_KEY_FR = "API Level-" + Build.VERSION.SDK_INT + " - " + Build.MANUFACTURER
            + " " + Build.MODEL + "-" + Build.VERSION.RELEASE;
    /** The device model. */
    public static final String CLIENT_PARAM_KEY_EX_MODEL = Build.MODEL;
}
