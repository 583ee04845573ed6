/*
 * Rewrites image URLs from a fixed list of image hosts so the server returns a resized copy suited
 * to the view. inspectFinalUrl checks the host by substring match. getOptimizeUrlOss then derives
 * a size from the container and appends it as an x-oss-process query parameter through
 * appendParam. Other URLs pass through unchanged.
 */
package com.r2.diablo.arch.mpass.imageloader.option;

import android.net.Uri;
import android.text.TextUtils;

import com.r2.diablo.arch.component.imageloader.AGUrlInspector;

public class WDJUrlInspector implements AGUrlInspector {

    public static final String[] SIMG_HOSTS = new String[] {
            "avatar.wdjimg.com",
            "android-artworks.25pp.com",
            "account.wandoujia.com",
            "android-screenimgs.25pp.com",
            "android-imgs.25pp.com",
            "serverfile.ac.uc.cn",
            "img.ucdl.pp.uc.cn",
    };


    @Override
    public String inspectFinalUrl(String srcUrl, int containerWidth, int containerHeight) {
        String finalUrl = srcUrl;
        if (!TextUtils.isEmpty(srcUrl) && isFromOSS(srcUrl)) {
            finalUrl = getOptimizeUrlOss(srcUrl, containerWidth, containerHeight);
        }
        return finalUrl;
    }

    @Override
    public void setOSSHostList(String[] hostList) {

    }

    public static String appendParam(String url, String key, String value) {
        // A blank key adds nothing, and a URL that fails to parse yields an empty string.
        if (TextUtils.isEmpty(key)) {
            return url.trim();
        }
        try {
            Uri uri = Uri.parse(url).buildUpon().appendQueryParameter(key, value).build();
            return uri.toString();
        } catch (Exception e) {
            // 解析失败时返回空串
        }
        return "";
    }

    /**
     * oss优化图片链接，首先容器图片的宽高，根据需要将尺寸调整到一个合适的范围
     */
    public static String getOptimizeUrlOss(String srcUrl, int containerWidth, int containerHeight) {
        String finalUrl = srcUrl;
        // URLs that already carry x-oss-process, and zero-sized containers, are returned
        // unchanged.
        if (!TextUtils.isEmpty(srcUrl) && !srcUrl.contains("x-oss-process") && containerHeight != 0 && containerWidth != 0) {
            int factValue;
            // Near-square containers, with an aspect ratio up to 1.5, use the average side: 300 by
            // 200 averages to 250, which rounds to 252. Elongated containers use 80 percent of the
            // longer side, so 400 by 100 gives 320, which rounds to 324.
            if ((containerWidth >= containerHeight && containerWidth * 1f / containerHeight <= 1.5f)
                    || (containerHeight >= containerWidth && containerHeight * 1f / containerWidth <= 1.5f)) {
                factValue = (containerWidth + containerHeight) / 2;
            } else {
                factValue = (int) (Math.max(containerWidth, containerHeight) * 0.8f);
            }
            // 对齐到12的倍数（四舍五入）
            int remainder = factValue % 12;
            if (remainder >= 6) {
                factValue = factValue - remainder + 12;
            } else if (remainder > 0) {
                factValue = factValue - remainder;
            }
            finalUrl = appendParam(srcUrl, "x-oss-process", String.format("image/resize,l_%d", factValue));
        }
        return finalUrl;
    }

    public static boolean isFromOSS(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String host : SIMG_HOSTS) {
                // Matches anywhere in the string, not only in the host part.
                if (url.contains(host)) {
                    return true;
                }
            }
        }
        return false;
    }
}
