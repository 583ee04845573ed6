/*
 * Decides whether an upgrade package may replace the installed one by throwing on failure. Callers
 * can plug in their own check. The default check runs three tests in order (version name,
 * signature, baseline) and returns normally only when all of them pass.
 */
package alnevik.afu.core.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import alnevik.afu.core.log.AfuLog;

public interface PackageChecker {
    void check(Context context, PackageInfo current, PackageInfo upgrade) throws Exception;

    class DefaultPackageChecker implements PackageChecker{

        @Override
        public void check(Context context, PackageInfo current, PackageInfo upgrade) throws Exception {
            // Equal version names pass; only a strictly older upgrade name throws, e.g. current
            // 2.1 with upgrade 2.0.9.
            if(VersionUtils.compareVersionName(current, upgrade) > 0) {
                throw new IllegalStateException("less version name");
            }
            if(!VersionUtils.hasSameSignature(current, upgrade)){
                throw new SecurityException("different signature");
            }
            String upgradeBaseline = VersionUtils.getBaseline(upgrade);
            String currentBaseline = VersionUtils.getBaseline(current);
            AfuLog.debug("DefaultAfuPackageChecker upgradeBaseline=" + upgradeBaseline
                    + " currentBaseline=" + currentBaseline);
            if(!TextUtils.equals(currentBaseline, upgradeBaseline)){
                throw new IllegalStateException("different baseline");
            }
        }
    }
}
