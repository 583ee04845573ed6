/*
 * Computes MD5 digests of files, strings, streams and byte arrays; the file and stream forms read
 * in 8 KB chunks, so large inputs are never loaded whole.
 */
package com.r2.diablo.appbundle.upgrade.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 helpers. The String-returning forms hex-encode the digest through the oss Md5Utils, and every
 * form returns null instead of throwing.
 */
public class Md5Utils {

    /**
     * 获取文件的MD5码
     * 对一个文件获取md5值
     *
     * @param file 文件对象
     * @return 运行出错时或参数错误时返回的String为null
     */
    public static String getMD5(File file) {
        String str = null;
        if (file != null) {
            InputStream fis = null;
            try {
                // Any Throwable, from a missing file to a read error mid-stream, leaves str null;
                // the finally closes the stream however the loop ends.
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = fis.read(buffer)) != -1) {
                    md5.update(buffer, 0, length);
                }
                str = com.r2.diablo.arch.component.oss.wrapper.Md5Utils.byteToHexString(md5.digest(), "");
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (Throwable e) {
            } finally {
                safeClose(fis);
            }
        }

        return str;
    }

    /**
     * 获取字符串的md5码
     * 对一个字符串获取md5值
     *
     * @param str 要签名的字符串
     * @return 出错时返回null
     */
    public static String getMD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // where that default differs.
            byte[] byteBuff = str.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuff);
            return com.r2.diablo.arch.component.oss.wrapper.Md5Utils.byteToHexString(md5.digest(), "");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the raw 16-byte digest, or null for a null stream or on a logged error. The stream
     * is read to its end but not closed, so the caller still owns it.
     */
    public static byte[] getMD5(InputStream input) {
        MessageDigest md;
        byte[] digest = null;
        if (null == input) {
            return digest;
        }
        try {
            md = MessageDigest.getInstance("MD5");

            if (md != null) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
                digest = md.digest();
            }
        } catch (Exception e) {
            AfuLogger.e(e);
        }
        return digest;
    }

    /**
     * 计算MD5
     * 对一个字节数组获取md5值
     *
     * @return 出错时返回null
     */
    public static byte[] getMD5(byte[] b) {
        // Hashes the whole array in one update; any exception, such as a null array, yields null.
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);
            return md5.digest();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Close failures are logged, not thrown, so they cannot replace a digest already computed.
     */
    private static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            AfuLogger.e(e);
        }
    }
}
