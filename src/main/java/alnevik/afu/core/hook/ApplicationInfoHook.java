/*
 * Points a shared ApplicationInfo at the loaded version by letting the version fill it in place,
 * and undoes that by copying source paths, native library dir and theme back from an untouched
 * original.
 */
package alnevik.afu.core.hook;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import alnevik.afu.core.version.VersionInfo2;

public class ApplicationInfoHook implements Hook {

    private final ApplicationInfo original;
    private final ApplicationInfo patched;

    public ApplicationInfoHook(ApplicationInfo original, ApplicationInfo patched) {
        this.original = original;
        this.patched = patched;
    }

    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        // patched is edited in place, so every holder of that same object sees the version's
        // values at once.
        version.fillApplicationInfo(patched);

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        // Copy the original paths and theme back
        patched.sourceDir = original.sourceDir;
        patched.publicSourceDir = original.publicSourceDir;
        patched.nativeLibraryDir = original.nativeLibraryDir;
        patched.theme = original.theme;
    }

    @Override
    public String name() {
        return "application_info";
    }
}
