/*
 * Swaps the Resources held by a ContextImpl-like object and an ActivityThread-like object through
 * their mResources fields. install clears the context's field, asks the context for its Resources
 * again and stores whatever comes back in the activity thread. restore writes the Resources passed
 * at construction back into both objects. install returns its elapsed milliseconds measured with
 * elapsedRealtime.
 */
package alnevik.afu.core.hook;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.version.VersionInfo2;

public class ResourcesHook implements Hook {

    private final Object contextImpl;
    private final Object activityThread;
    private final Object compatInfo;

    private final Resources resources;

    public ResourcesHook(Object contextImpl, Object compatInfo, Object activityThread, Resources resources) {
        this.contextImpl = contextImpl;
        this.compatInfo = compatInfo;
        this.activityThread = activityThread;
        this.resources = resources;
    }

    @Override
    public void restore(VersionInfo2 info) {
        // 恢复回去
        try {
            Field mResources = contextImpl.getClass().getDeclaredField("mResources");
            mResources.setAccessible(true);
            mResources.set(contextImpl, resources);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }

        try {
            Field mResources = activityThread.getClass().getDeclaredField("mResources");
            mResources.setAccessible(true);
            mResources.set(activityThread, resources);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    @Override
    public long install(VersionInfo2 info) throws Throwable {
        long consume = SystemClock.elapsedRealtime();

        // From here on, if anything throws, the context's field stays null until restore runs.
        Field mResources = contextImpl.getClass().getDeclaredField("mResources");
        mResources.setAccessible(true);
        mResources.set(contextImpl, null);

        Class<?> CLS_CONTEXT_IMPL = contextImpl.getClass();

        Resources res = null;
        // From SDK 26 the no-argument getResources is used. Earlier versions look up an overload
        // whose parameter type is compatInfo's runtime class, which matches only when that class
        // is exactly the declared parameter type.
        if (Build.VERSION.SDK_INT >= 26) {
            Method getResources = CLS_CONTEXT_IMPL.getDeclaredMethod("getResources");
            res = (Resources) getResources.invoke(contextImpl);
        } else {
            Method getResources = CLS_CONTEXT_IMPL.getDeclaredMethod("getResources", compatInfo.getClass());
            res = (Resources) getResources.invoke(contextImpl, compatInfo);
        }

        // A null result counts as failure: the activity thread keeps its old Resources and install
        // throws.
        if (res != null) {
            Field mActivityThreadResources = activityThread.getClass().getDeclaredField("mResources");
            mActivityThreadResources.setAccessible(true);
            mActivityThreadResources.set(activityThread, res);
        } else {
            throw new IllegalStateException("can not generate new resources");
        }

        consume = SystemClock.elapsedRealtime() - consume;
        return consume;
    }

    @Override
    public String name() {
        return "resources";
    }
}
