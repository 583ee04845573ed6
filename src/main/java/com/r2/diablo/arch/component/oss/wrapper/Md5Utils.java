/*
 * Computes MD5 digests of files, strings, streams and byte arrays, and a quick fingerprint built
 * from a file's head, tail and size. Digests used as text go through byteToHexString to become
 * uppercase hex. Failures never throw to the caller: the method returns null, and some paths also
 * log. Files are opened and closed within a single call through safeClose, while streams passed in
 * stay owned by the caller.
 */
package com.r2.diablo.arch.component.oss.wrapper;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public class Md5Utils {

    public static final String TAG = "OSSModule#Md5Utils";

    /**
     * Lookup table from a nibble value (0–15) to its uppercase hex character.
     */
    public final static char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 将字节数组转成字符串
     *
     * @param b
     * @return String
     */
    public static String byteToHexString(byte[] b, String split) {
        // Writes two hex characters for each byte, then the separator, so the separator also
        // follows the last byte: {0x1F, 0xA0} with ":" gives "1F:A0:", and with "" gives "1FA0".
        StringBuilder resultSb = new StringBuilder();
        for (byte aB : b) {
            // Masking before the shift keeps sign extension out: byte 0xA0 is -96, yet (0xA0 &
            // 0xf0) >> 4 is 10, which maps to 'A'.
            resultSb.append(hexDigits[(aB & 0xf0) >> 4]);
            resultSb.append(hexDigits[aB & 0xf]);
            resultSb.append(split);
        }
        return resultSb.toString().toUpperCase();
    }

    /**
     * Returns "HEADMD5/tailCrc/size". The MD5 covers up to captureHeadSize bytes from the start,
     * and the CRC32 covers the same number of bytes ending at the file end. For a 10-byte file
     * with size 4, bytes 0–3 and 6–9 are used, giving "<md5>/<crc>/10".
     */
    public static String getHeadMd5AndTailCrcAndSize(File file, int captureHeadSize) {
        if (file != null) {
            RandomAccessFile randomAccessFile = null;
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                randomAccessFile = new RandomAccessFile(file, "r");
                byte[] buffer = new byte[captureHeadSize];
                // Only the count actually read is hashed, so a short read never mixes in stale
                // buffer bytes. The buffer is then reused for the tail.
                md5.update(buffer, 0, randomAccessFile.read(buffer, 0, captureHeadSize));
                String headMd5 = byteToHexString(md5.digest(), "");
                CRC32 crc32 = new CRC32();
                randomAccessFile.seek(file.length() - captureHeadSize);
                crc32.update(buffer, 0, randomAccessFile.read(buffer, 0, captureHeadSize));
                return headMd5 + "/" + Long.toString(crc32.getValue()) + "/" + file.length();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return null;
            } finally {
                safeClose(randomAccessFile);
            }
        }
        return null;
    }

    /**
     * Reads in 8192-byte chunks, so memory stays fixed for any file size. Returns null for a null
     * file or any read failure.
     */
    public static String getMD5(File file) {
        FileInputStream fis = null;
        String md5 = null;
        if (file != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int length = -1;
                while ((length = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, length);
                }
                byte[] b = md.digest();
                md5 = byteToHexString(b, "");
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (Throwable e) {
            } finally {
                safeClose(fis);
            }
        }
        return md5;
    }

    /**
     * Ignores null and logs close failures, so cleanup in finally blocks never throws.
     */
    private static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    public static String getMD5(String content) {
        if (content == null) return null;
        MessageDigest md = null;
        try {
            // getBytes() uses the platform default charset, so the digest depends on that
            // encoding.
            byte[] mByte = content.getBytes();
            md = MessageDigest.getInstance("MD5");
            md.update(mByte);
            return byteToHexString(md.digest(), "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取md5摘要
     *
     * @param is
     * @return
     */
    public static byte[] getMD5(InputStream is) {
        // Returns the raw 16-byte digest rather than hex. The stream is read to its end but not
        // closed, so the caller still owns it.
        try {
            if (is != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                if (md != null) {
                    byte[] buffer = new byte[8192];
                    int length = -1;
                    while ((length = is.read(buffer)) != -1) {
                        md.update(buffer, 0, length);
                    }
                    byte[] b = md.digest();
                    return b;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * 获取md5摘要
     *
     * @param binary 二进制文件内容
     * @return
     */
    public static byte[] getMD5(byte[] binary) {
        // Raw digest bytes. Any failure returns null instead of throwing.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(binary);
            byte[] b = md.digest();
            return b;
        } catch (Exception e) {
            return null;
        }
    }
}
