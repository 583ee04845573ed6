/*
 * Creates the loaded version's Application object and stores it on the VersionInfo2; restore sets
 * it back to null.
 */
package alnevik.afu.core.hook;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import alnevik.afu.core.version.VersionInfo2;

public class ApplicationHook implements Hook {

    private final Object target;
    private final Application application;

    public ApplicationHook(Object target, Application application) {
        this.target = target;
        this.application = application;
    }

    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        // Uses the application class named in the version's package info, falling back to
        // android.app.Application when none is declared. The class comes from the version's class
        // loader and needs an accessible no-argument constructor for newInstance to succeed.
        String appClassName = version.getPackageInfo().applicationInfo.className;
        if (TextUtils.isEmpty(appClassName)) {
            appClassName = Application.class.getName();
        }
        Class<?> appCls = version.getClassLoader().loadClass(appClassName);
        version.setApplication((Application) appCls.newInstance());

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        version.setApplication(null);
    }

    @Override
    public String name() {
        return "application";
    }
}
