/*
 * Opens the current process's own MMKV store and copies the SharedPreferences file of the same
 * name into it once.
 */
package alnevik.afu.core.utils;

import android.content.Context;

public class PrefsFactory {

    public static MmkvPreferences getPreferences(Context context) {
        final String currentProcess = ProcessUtils2.getCurrentProcessName(context);
        // For example, process "com.app:push" gives "com.app:push_afu_preferences", and a failed
        // name lookup gives "null_afu_preferences".
        String fileName = currentProcess + "_afu_preferences";
        MmkvPreferences prefs = MmkvPreferences.getInstanceOrCreate(context, fileName, false);
        prefs.importPreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));

        return prefs;
    }

}
