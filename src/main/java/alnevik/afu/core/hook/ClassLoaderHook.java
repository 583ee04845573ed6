/*
 * Replaces the mClassLoader field of the target object with the loaded version's class loader, and
 * on restore writes back the loader given at construction, so whatever reads that field gets the
 * version's loader while installed.
 */
package alnevik.afu.core.hook;

import android.os.SystemClock;

import java.lang.reflect.Field;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.version.VersionInfo2;

public class ClassLoaderHook implements Hook {
    private final Object target;
    private final ClassLoader classLoader;

    public ClassLoaderHook(Object target, ClassLoader classLoader) {
        this.target = target;
        this.classLoader = classLoader;
    }

    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        // getDeclaredField on the runtime class needs mClassLoader declared on that class itself,
        // not inherited; install throws if it is not, while restore only logs.
        Field classLoaderField = target.getClass().getDeclaredField("mClassLoader");
        classLoaderField.setAccessible(true);
        classLoaderField.set(target, version.getClassLoader());

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        try {
            Field classLoaderField = target.getClass().getDeclaredField("mClassLoader");
            classLoaderField.setAccessible(true);
            classLoaderField.set(target, classLoader);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    @Override
    public String name() {
        return "loaded_apk_class_loader";
    }
}
