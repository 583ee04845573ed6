// Stand-in for the file uploader SDK's com.uploader.export.UploaderGlobal (not served by any
// registry): keeps the context, the app keys per environment and the dependency it is given.
package com.uploader.export;

import android.content.Context;
import android.util.SparseArray;

public class UploaderGlobal {
    private static final SparseArray<String> ELEMENTS = new SparseArray<>();
    private static Context sContext;
    private static Object sDependency;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void putElement(int env, String appKey) {
        ELEMENTS.put(env, appKey);
    }

    public static void putDependency(Object dependency) {
        sDependency = dependency;
    }
}
