/*
 * Resolves the app's channel id once per process and keeps it in a static field. It tries a
 * key-value store entry first, then a value read from the installed APK's zip comment and
 * decrypted, then an optional adapter, and finally the default id. The lookup uses double-checked
 * locking on a dedicated lock object. A non-empty result from the comment or the adapter is
 * written back to the store, so later launches stop at the first step. setAdapter must be called
 * before the first getChannelId for the adapter to be consulted.
 */
package com.r2.diablo.arch.library.base.util;

import android.text.TextUtils;

import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

public class ChannelUtil {
    private final static String PREFS_KEY_CHANNEL_ID = "pref_channel_id";

    /**
     * Cached result; null means not yet resolved, and once it is non-null getChannelId returns it
     * without taking the lock.
     */
    private static String channelId;
    private static ChannelAdapter adapter;

    private static final String INVALID_CHANNEL_ID = GlobalConfig.DEFAULT_CHANNEL_ID;
    private static final Object GET_CHANNEL_ID_LOCK = new Object();

    /**
     * 获取渠道号：
     * 1.从本地缓存获取
     * 2.从APK的ZipComment里面
     * 3.从adapter里面获取渠道号
     * 4.使用 {@link #INVALID_CHANNEL_ID}
     */
    public static String getChannelId() {
        if (channelId == null) {
            synchronized (GET_CHANNEL_ID_LOCK) {
                if (channelId == null) {
                    // A stored value wins outright; in that case nothing is written back or
                    // logged.
                    channelId = EnvironmentSettings.getInstance().getKeyValueStorage().get(PREFS_KEY_CHANNEL_ID, null);
                    if (channelId == null) {
                        // sourceDir is the path of the installed APK, whose zip comment carries
                        // the encoded channel.
                        channelId = getChannelIdFromZipComment(EnvironmentSettings.getInstance().getApplication().getApplicationInfo().sourceDir);
                        if (channelId == null) {
                            // The static is copied into a local so the null check and the call use
                            // the same reference even if setAdapter runs concurrently.
                            ChannelAdapter adapter = ChannelUtil.adapter;
                            if (adapter != null) {
                                channelId = adapter.getChannelId();
                            }
                        }
                        // A null or empty result falls back to the default and is not persisted,
                        // so the next process tries the comment and adapter again.
                        if (TextUtils.isEmpty(channelId)) {
                            channelId = INVALID_CHANNEL_ID;
                        } else {
                            EnvironmentSettings.getInstance().getKeyValueStorage().put(PREFS_KEY_CHANNEL_ID, channelId);
                        }
                        L.d("getChannelId channelId=" + channelId);
                    }
                }
            }
        }
        return channelId;
    }

    private static String getChannelIdFromZipComment(String sourcePath) {
        try {
            String result = ZipPackInfoHelper.readCH(sourcePath);
            L.d("getChannelIdFromZipComment readCH=" + result);
            if (!TextUtils.isEmpty(result)) {
                // Accepted shapes are "1|payload" (e.g. "1|abc" splits to ["1","abc"] and "abc" is
                // decrypted) or a single segment with no separator; any other shape, such as "2|x"
                // or three segments, gives an empty payload and a null result.
                String[] chGroup = result.split("\\|");
                String encrypted;
                if (chGroup.length == 2 && "1".equals(chGroup[0])) {
                    // 如果划分数组个数是两个，而且 chGroup[0] = 1，取后一段做解密
                    encrypted = chGroup[1];
                } else if (chGroup.length == 1) {
                    encrypted = chGroup[0];
                } else {
                    encrypted = "";
                }
                if (!TextUtils.isEmpty(encrypted)) {
                    String channelId = AES.decryptFromBase64(encrypted);
                    if (!TextUtils.isEmpty(channelId)) {
                        L.d("getChannelIdFromZipComment channelId=" + channelId);
                        return channelId;
                    }
                }
            }
        } catch (Exception e) {
            // Read or decryption failures are logged and turned into null, so getChannelId moves
            // on to the adapter.
            L.w(e);
        }
        return null;
    }

    /**
     * The adapter is consulted only during the first resolution, and only when neither the store
     * nor the zip comment yields a value.
     */
    public static void setAdapter(ChannelAdapter adapter) {
        ChannelUtil.adapter = adapter;
    }

    /**
     * Overwrites the cache without the lock and without persisting; passing null makes the next
     * getChannelId resolve again from scratch.
     */
    public static void setChannelId(String channelId) {
        ChannelUtil.channelId = channelId;
    }

    public interface ChannelAdapter {
        String getChannelId();
    }
}
