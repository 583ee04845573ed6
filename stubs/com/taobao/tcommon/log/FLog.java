// Stand-in for the Taobao common log (not served by any registry): the minimum level (android.util.Log's levels) that the image library logs at.
package com.taobao.tcommon.log;

public class FLog {
    private static volatile int minLevel = 6;

    public static void setMinLevel(int level) {
        minLevel = level;
    }

    public static boolean isLoggable(int level) {
        return level >= minLevel;
    }
}
