/*
 * Builds the framework's base directory under the app data dir and names its subpaths.
 */
package alnevik.afu.core;

import android.content.Context;

import java.io.File;

public class AfuPaths {

    private static final String BASE_DIR_NAME = "afu_base_dir";

    public static final String VERSIONS_DIR = "versions";

    public static final String UPGRADE_LIB_NAME = "upgrade.so";

    public static final String DEX_CACHE_DIR = "dex_cache";

    public static final String LIB_ARM_DIR = "lib/arm";

    public static final String VERSION_LOCK_FILE = "version.lock";

    public static File getBaseDir(Context context) {
        // For a data dir of /data/data/app the result is /data/data/app/storage/afu_base_dir;
        // nothing is created on disk here.
        File filesDir = new File(context.getApplicationInfo().dataDir, "storage");
        File baseDir = new File(filesDir, BASE_DIR_NAME);
        return baseDir;
    }
}
