/*
 * Copies a player plugin file from the app's native library directory into a per-type directory
 * under the app's files directory. It then asks FixedVideoPlayerFactoryLoader for that type's
 * loader and starts loading with the caller's callback. When the source file is absent, any
 * directory copied earlier is deleted instead. The file helpers copy through an 8 KB buffer,
 * delete recursively and close streams while ignoring close errors.
 */
package com.r2.diablo.arch.component.uniformplayer.init;

import android.content.Context;

import com.norrirel.videoplayer.api.Constant;
import com.norrirel.videoplayer.loader.LoadVideoPlayerFactoryCallback;
import com.norrirel.videoplayer.loader.VideoPlayerPath;
import com.norrirel.videoplayer.loader.log.L;
import com.r2.diablo.arch.component.uniformplayer.loader.FixedVideoPlayerFactoryLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPlayerInitializer {

    private static final String VER_DIR = "uniform_video_player/999999";
    public static void copy(final File srcFile, final File destFile) throws Exception {
        // Clears any existing destination first; its result is ignored, and a directory there is
        // removed with its contents.
        delete(destFile);
        BufferedOutputStream os = null;
        BufferedInputStream is = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            is = new BufferedInputStream(new FileInputStream(srcFile));
            byte[] buffer = new byte[8*1024];
            // read returns -1 only at end of stream, so each chunk of at most 8192 bytes is
            // written exactly as read.
            int num = is.read(buffer);
            while (num != -1) {
                os.write(buffer, 0, num);
                num = is.read(buffer);
            }
            os.flush();
        } finally {
            // Both streams are closed even when the copy throws, and the exception still reaches
            // the caller.
            safeClose(os);
            safeClose(is);
        }
    }

    public static boolean delete(final File f) {
        boolean result = false;
        try {
            if (f != null && f.exists()) {
                // Children are deleted first because File.delete fails on a non-empty directory; a
                // failed child shows only as a false result for the parent.
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            delete(file);
                        }
                    }
                }
                result = f.delete();
            }
        } catch (Exception e) {/*ignore*/}
        return result;
    }

    public static void execute(final Context context,
                               final @Constant.PlayerType String type,
                               final LoadVideoPlayerFactoryCallback callback) {
        final long start = System.currentTimeMillis();
        // Any type other than the exact string "ALI_YUN" falls to the second directory; a null
        // type throws NullPointerException here.
        final String versionDir = type.equals("ALI_YUN") ? "uniform_video_player_aliyun/999999" : "uniform_video_player_taobao/999999";
        // The same apk name is used both as the source file name in the native library directory
        // and as the copied file's name.
        preparePlugin(context, versionDir, VideoPlayerPath.apkNameFromPlayerType(type), VideoPlayerPath.apkNameFromPlayerType(type));
        L.d("launch# VideoPlayerInitializer preparePlugin cost:" + (System.currentTimeMillis() - start));
        // Runs only after preparePlugin returns, since the copy is done synchronously on the
        // calling thread.
        FixedVideoPlayerFactoryLoader.getInstance(context)
                .getFactoryLoader(type)
                .load(callback);
    }

    public static void preparePlugin(final Context context, final String verDir, final String nativeLibDir, final String destFileName) {
        File verDirFile = new File(context.getFilesDir(), verDir);
        File apk = new File(context.getApplicationInfo().nativeLibraryDir, nativeLibDir);
        if (apk.exists()) {
            // 符合解压条件
            verDirFile.mkdirs();
            // Created empty beside the copied file; nothing in this class writes into it.
            File dexCacheDir = new File(verDirFile, "dex_cache");
            File apkDest = new File(verDirFile, destFileName);
            dexCacheDir.mkdirs();
            try {
                copy(apk, apkDest);
            } catch (Exception e) {
                // Copy failures are rethrown unchecked, so execute stops before any loading
                // starts.
                throw new RuntimeException(e);
            }
        } else {
            // 不符合解压条件，如果之前解压过，则删除之前解压过的目录
            delete(verDirFile);
        }
    }

    public static void safeClose(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {}
        }
    }
}
