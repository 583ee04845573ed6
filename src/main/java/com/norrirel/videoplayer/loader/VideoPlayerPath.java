/*
 * Describes where a player package is installed: the package file name comes from the player type,
 * the base directory is picked from that name, and the native-library and dex cache subdirectory
 * names are fixed.
 */
package com.norrirel.videoplayer.loader;

import com.norrirel.dynamicloader.VersionPath;
import com.norrirel.videoplayer.api.Constant;

public class VideoPlayerPath implements VersionPath {

    public static final String APK_NAME_TAOBAO = "videoplayer_impl_taobao.so";
    public static final String APK_NAME_ALIYUN = "videoplayer_impl_aliyun.so";
    private String mApkName;

    public VideoPlayerPath(String apkName) {
        mApkName = apkName;
    }

    @Override
    public String baseDirName() {
        // Any other name, including the empty one for an unknown type, gets the second directory.
        if (APK_NAME_ALIYUN.equals(mApkName)) {
            return "uniform_video_player_aliyun";
        } else {
            return "uniform_video_player_taobao";
        }
    }

    @Override
    public String apkName() {
        return mApkName;
    }

    @Override
    public String soDirName() {
        return "lib/arm";
    }

    @Override
    public String libSoName() {
        // No library name is given.
        return null;
    }

    @Override
    public String dexCacheDirName() {
        return "dex_cache";
    }

    public static String apkNameFromPlayerType(@Constant.PlayerType String playerType) {
        // A null type throws NullPointerException in this switch; unknown types give "".
        switch (playerType) {
            case "TAO_BAO":
                return VideoPlayerPath.APK_NAME_TAOBAO;
            case "ALI_YUN":
                return VideoPlayerPath.APK_NAME_ALIYUN;
            default:
                return "";
        }
    }

}
