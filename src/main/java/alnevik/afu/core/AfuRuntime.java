package alnevik.afu.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** PLACEHOLDER for compiling the upgrade client; the AFU branch brings the real one. */
public class AfuRuntime {
    public AfuRuntime(Application application) {
    }

    public boolean loadUpgrade() {
        return false;
    }

    public List<Map<String, String>> getStatList() {
        return new ArrayList<>();
    }

    public Application getUpgradeApplication() {
        return null;
    }

    public Resources getResources() {
        return null;
    }

    public PackageInfo getPackageInfo() {
        return null;
    }

    public ClassLoader getClassLoader() {
        return null;
    }

    public ApplicationInfo getApplicationInfo() {
        return null;
    }
}
