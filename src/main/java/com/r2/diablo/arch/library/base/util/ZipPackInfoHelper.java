package com.r2.diablo.arch.library.base.util;

import com.r2.diablo.arch.library.base.channelsdk.ZipCommentUtil;

/**
 * Reads key/value properties out of a zip comment string through ZipCommentUtil.
 */
public final class ZipPackInfoHelper {

    /**
     * ZipPackInfo property
     */
    public static class PropertyKey {

        private PropertyKey() {
        }

        /**
         * channel
         */
        public static final String CH = "c";
        /**
         * pull up
         */
        public static final String PULLUP = "pullup";
    }

    /**
     * A result for a missing key depends on ZipCommentUtil.readComment.
     */
    public static String readProperty(String comment, String key) {
        return ZipCommentUtil.readComment(comment, key);
    }

    /**
     * 读取zip包中的 CH property
     *
     * @param comment the comment of zip
     * @return the value of the key
     */
    public static String readCH(String comment) {
        return readProperty(comment, PropertyKey.CH);
    }

    /**
     * 读取zip包中的 pullup property
     * @param comment the comment of zip
     * @return  pullup value
     */
    public static String readPullUpSrting(String comment) {
        return readProperty(comment, PropertyKey.PULLUP);
    }
}
