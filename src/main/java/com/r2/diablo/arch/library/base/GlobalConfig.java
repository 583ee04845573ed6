/*
 * Plain public statics with no guard or accessors: every string is null and DEBUG is false until
 * the launcher assigns them, so earlier reads see those defaults.
 */
package com.r2.diablo.arch.library.base;

/**
 * App-wide build and identity values. The launcher fills them once at start (DiabloStart, AppDelegate,
 * ProvisionState); everyone else reads them.
 */
public class GlobalConfig {
    public static String DEFAULT_CHANNEL_ID;
    public static String VERSION_NAME;
    public static String VERSION_CODE;
    public static String APPLICATION_ID;
    public static String APPLICATION_PACKAGE_NAME;
    public static String APP_KEY;
    public static String APP_NAME;
    public static String BUILD;
    public static boolean DEBUG;
}
