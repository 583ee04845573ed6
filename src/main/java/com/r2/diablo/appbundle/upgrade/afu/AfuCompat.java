/*
 * Decides whether the newest installed version under the afu base directory still needs its dex
 * optimised and, if so, starts the preload service on its apk and attaches a listener that logs
 * and reports the run. reDexLastVersion drives the flow: it lists versions, takes the first entry
 * and asks hasODexFile, which before Android O delegates to hasFiles on that version's dex cache
 * directory. Only when that check fails does it start the service and register the stat listener.
 * The listener keeps its own start time, so durations reported on completion or failure are
 * measured from the last start callback, or from registration if no start arrived.
 */
package com.r2.diablo.appbundle.upgrade.afu;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import alnevik.afu.core.AfuPaths;
import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.preload.AfuPreloadHelper;
import alnevik.afu.core.preload.AfuPreloadService;
import alnevik.afu.core.stat.StatEvents;
import alnevik.afu.core.version.VersionInfo2;
import alnevik.afu.core.version.VersionScanner;

public class AfuCompat {

    // ----------------------------------------------------------
    // redex 功能

    public static boolean hasFiles(File dir, final String affix) {
        // Returns true only when the directory exists, holds at least one name ending in affix and
        // holds no name ending in "lock"; for example a directory with classes.dex and nothing
        // else gives true, while adding x.lock makes it false. Any throwable raised while listing
        // is logged and turns into false.
        try {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(affix);
                }
            });
            File[] lockFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith("lock");
                }
            });
            return dir.exists() && files != null && files.length > 0 && lockFiles.length == 0;
        }catch (Throwable e){
            AfuLog.error(e);
            return false;
        }
    }

    public static boolean hasODexFile(VersionInfo2 versionInfo){
        // Before Android O the answer rests on hasFiles, so a cache directory that still holds a
        // lock file counts as not optimised and the version is redexed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return hasFiles(versionInfo.dexCacheDir,".dex");
        }
        // Android O 及以上不检查，视为已有
        return true;
    }

    /**
     * dex2oat 功能
     */
    public static void reDexLastVersion(Context context){
        try {
            AfuLog.debug("AfuPreloadService reDexLastVersion");
            // Versions are read from the "versions" folder beneath the afu base directory; index 0
            // of the scanner's list is taken as the last version, so the choice depends on the
            // order VersionScanner returns.
            File rootDir = new File(AfuPaths.getBaseDir(context),"versions");
            List<VersionInfo2> versionInfo2List = VersionScanner.listVersions(rootDir);
            if(!versionInfo2List.isEmpty()){
                VersionInfo2 lastVersion = versionInfo2List.get(0);
                // Only an unoptimised version triggers work, so on O and later, where hasODexFile
                // returns true, this method never starts the service.
                if(!hasODexFile(lastVersion)){
                    //之前没有进行oat，
                    String apkPath = lastVersion.apkFile.getAbsolutePath();
                    AfuLog.debug("AfuPreloadService reDexLastVersion start: " + apkPath);
                    // The service is started before the listener is registered, and the listener's
                    // start time is captured at registration.
                    AfuPreloadService.startPreloadService(context,apkPath);
                    registerReDexStater(context,apkPath);
                }
            }
        }catch (Throwable e){
            // Any failure in scanning or starting the service is only logged as a warning, so
            // callers never see an exception.
            AfuLog.warn(e);
        }
    }

    /**
     * 监听ReDex操作
     */
    public static void registerReDexStater(final Context context, final String path){
        AfuPreloadHelper.getInstance(context).addListener(new AfuPreloadHelper.PreloadListener() {
            // Baseline for durations: set at registration and reset on each start callback, e.g.
            // registration at 1000 ms, start at 1400 ms and complete at 3400 ms reports time 2000.
            public long startTime = SystemClock.elapsedRealtime();
            @Override
            public void onAfuPreloadServiceConnected() {
                AfuLog.debug("onAfuPreloadReDexServiceConnected");
                StatEvents.reportAction("afu_preload_redex_connected","path",path);
            }

            @Override
            public void onAfuPreloadMessage(String message) {
                AfuLog.debug(String.format("onAfuPreloadReDexMessage(message: %s)",message));
            }

            @Override
            public void onAfuPreloadStep(String path, int step, int count) {
                AfuLog.debug(String.format("onAfuPreloadReDexStep(path: %s, step: %s, total: %s)",path,step,count));
            }

            @Override
            public void onAfuPreloadStart(String path) {
                long time = SystemClock.elapsedRealtime() - startTime;
                // Resetting here makes the completion and failure times cover only the preload
                // itself, not the wait before it began.
                startTime = SystemClock.elapsedRealtime();
                AfuLog.debug(String.format("onAfuPreloadReDexStart(path: %s, time: %s)",path,time));
                StatEvents.reportAction("afu_preload_redex_start","path",path);
            }

            @Override
            public void onAfuPreloadComplete(String path) {
                long time = SystemClock.elapsedRealtime() - startTime;
                AfuLog.debug(String.format("onAfuPreloadReDexComplete(path: %s)",path));
                StatEvents.reportAction("afu_preload_redex_success","path",path,"time", String.valueOf(time));
            }

            @Override
            public void onAfuPreloadFailed(String path, int errCode, String error) {
                long time = SystemClock.elapsedRealtime() - startTime;
                AfuLog.debug(String.format("onAfuPreloadReDexFailed(path: %s, error: %s, msg: %s)",path,errCode,error));
                StatEvents.reportAction("afu_preload_redex_fail","path",path,"error", String.valueOf(errCode),"msg",error,"time", String.valueOf(time));
            }
        });
    }

}
