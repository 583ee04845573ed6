/*
 * Locates, names and checks downloaded upgrade packages, and builds the intent that installs them.
 * Each file is named by an MD5 string plus ".so" inside an "upgrade_file" folder. The UpgradeInfo
 * variants choose internal storage for type "AFU" and app external storage otherwise, while the
 * File variants always use internal storage and create the folder first. findValidDownloadApkFile
 * joins the naming to isApkFileValid, which accepts only a file over 1024 bytes that
 * PackageManager can parse and whose package name matches this app's.
 */
package com.r2.diablo.appbundle.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

import java.io.File;

import alnevik.afu.core.version.VersionUtils;

public class UpgradeUtil {
    /**
     * isApkFileValid rejects files of this many bytes or fewer before any parsing.
     */
    private static final long SMALL_SIZE = 1024;


    /**
     * 返回升级信息中对应的升级下载文件
     *
     * @param upgradeInfo 升级信息
     *
     * @return 已下载完成的升级文件
     */
    @Nullable
    public static File findValidDownloadApkFile(UpgradeInfo upgradeInfo) {
        // Returns early because getDownloadFile may need the URL to build a name when no MD5 is
        // given.
        if (null == upgradeInfo || TextUtils.isEmpty(upgradeInfo.getDownloadUrl())) {
            return null;
        }
        File file = UpgradeUtil.getDownloadFile(upgradeInfo);
        if (isApkFileValid(upgradeInfo, file)) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * The system installer's intent for a downloaded APK, shared through the app's FileProvider.
     */
    public static Intent getInstallIntent(Context context, File apk) {
        // The authority is the package name plus ".FileProvider" and must match a declared
        // provider. The read grant lets the installer open the content URI, and NEW_TASK allows
        // starting from a non-Activity context.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", apk);
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * 获取下载目录
     *
     * @return File
     */
    public static File getDownloadDir(UpgradeInfo upgradeInfo) {
        Context context = EnvironmentSettings.getInstance().getApplication().getApplicationContext();
        // Unlike the no-argument getDownloadDir, this one does not create the folder.
        File filesDir = "AFU".equals(upgradeInfo.getType()) ? context.getFilesDir() : context.getExternalFilesDir(null);
        return new File(filesDir, "upgrade_file");
    }

    /**
     * 获取下载文件
     *
     * @param upgradeInfo 升级信息
     *
     * @return File
     */
    public static File getDownloadFile(UpgradeInfo upgradeInfo) {
        // Fallback order for the name: the server MD5, then the MD5 of the URL path only, then the
        // MD5 of the full URL. With no MD5, ".../a.apk?t=1" and ".../a.apk?t=2" map to the same
        // file, because the query is dropped.
        String name = upgradeInfo.getMd5();
        if (TextUtils.isEmpty(name)) {
            name = Md5Utils.getMD5(Uri.parse(upgradeInfo.getDownloadUrl()).getPath());
        }
        if (TextUtils.isEmpty(name)) {
            name = Md5Utils.getMD5(upgradeInfo.getDownloadUrl());
        }
        name += ".so";
        return new File(getDownloadDir(upgradeInfo), name);
    }

    /**
     * 校验文件是不是合法的Apk
     */
    public static boolean isApkFileValid(UpgradeInfo upgradeInfo, File file) {
        try {
            if (file == null || !file.exists()) {
                // 文件不存在
                return false;
            }
            // Checked before parsing so tiny files never reach PackageManager; a file of exactly
            // 1024 bytes fails.
            if (file.length() <= SMALL_SIZE) {
                return false;
            }
            try {
                Context context = EnvironmentSettings.getInstance().getApplication().getApplicationContext();
                PackageManager packageManager = context.getPackageManager();
                // Flags 0 read only the manifest basics; a null result means the archive could not
                // be parsed.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                String packageName = context.getPackageName();
                if (packageInfo == null) {
                    AfuLogger.d("Upgrade#getPackageArchiveInfo return null, invalid apk file");
                    return false;
                }
                // Rejects a valid archive that belongs to a different package.
                if (!packageName.equals(packageInfo.packageName)) {
                    AfuLogger.d("Upgrade#getPackageArchiveInfo different package:" + packageInfo.packageName);
                    return false;
                }
                return true;
            } catch (Exception e) {
                AfuLogger.e(e);
            }
        } catch (Exception e) {
            AfuLogger.e(e);
        }
        // Reached after any logged exception, so every failure path returns false.
        return false;
    }

    /**
     * 当前版本适用于Afu升级，即AfuVersionName相同
     */
    public static boolean isSuitAfuUpgrade(UpgradeInfo upgradeInfo) {
        Context context = EnvironmentSettings.getInstance().getApplication().getApplicationContext();
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context);
        if (packageInfo == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so a missing baseline on both sides counts
        // as suitable. "1.2" against "1.2" gives true, and "1.2" against null gives false.
        return TextUtils.equals(VersionUtils.getBaselineOrNull(packageInfo), upgradeInfo.getAfuBaseline());
    }

    /**
     * 获取下载目录
     *
     * @return File
     */
    public static File getDownloadDir() {
        Context context = EnvironmentSettings.getInstance().getApplication().getApplicationContext();
        File dir = new File(context.getFilesDir(), "upgrade_file");
        // The result of mkdirs is ignored; it returns false when the folder already exists, which
        // is harmless.
        dir.mkdirs();
        return dir;
    }

    /**
     * 获取下载文件
     */
    public static File getDownloadFile(File afuApk) {
        // The name comes from Md5Utils on the file, falling back to the MD5 of its absolute path
        // when that is empty.
        String name = Md5Utils.getMD5(afuApk);
        if (TextUtils.isEmpty(name)) {
            name = Md5Utils.getMD5(afuApk.getAbsolutePath());
        }
        name += ".so";
        return new File(getDownloadDir(), name);
    }
}
