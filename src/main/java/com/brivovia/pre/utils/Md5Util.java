/*
 * Computes MD5 digests as lowercase hexadecimal strings, either by streaming a file in 1024-byte
 * chunks or by hashing the bytes of a string. The file path encodes its digest with toHexString
 * and returns null on any failure. The string path builds its own hex text and returns an empty
 * string only if MD5 is unavailable.
 */
package com.brivovia.pre.utils;

import com.brivovia.pre.utils.stream.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 获取指定文件的MD5值，如果不是文件或异常返回null
     * 
     * @param file
     */
    public static String getFileMD5(File file) {
        // Directories and nonexistent paths return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        int byteBufLen = 1024;
        MessageDigest digester = null;
        FileInputStream in = null;
        byte[] buffer = new byte[byteBufLen];
        try {
            digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int readCount;
            while ((readCount = in.read(buffer, 0, byteBufLen)) != -1) {
                // Only the bytes actually read are fed in, so a short final chunk does not hash
                // stale buffer contents.
                digester.update(buffer, 0, readCount);
            }

        } catch (Exception e) {
            return null;
        } finally {
            // Runs on both the success path and the exception path, so the stream is passed to
            // StreamUtil.close even when null is returned.
            StreamUtil.close(in);
        }
        return toHexString(digester.digest());
    }

    public static String md5(String pure) {
        try {
            // getBytes() encodes with the platform default charset.
            byte[] btInput = pure.getBytes();
            
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            StringBuilder sbBuilder = new StringBuilder();

            // 使用指定的字节更新摘要
            mdInst.reset();
            mdInst.update(btInput);
            
            // 获得摘要
            byte[] md = mdInst.digest();
            sbBuilder.setLength(0);
            for (byte b:md) {
                // Masking turns a signed byte into 0-255; for example byte -1 becomes 255 and
                // prints as ff, while 10 is below 0x10 and gets a leading zero to give 0a.
                int val = ((int) b) & 0xff;
                if (val < 0x10) {
                    sbBuilder.append('0');
                }
                sbBuilder.append(Integer.toHexString(val));
            }
            
            return sbBuilder.toString();

        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }

    private static String toHexString(byte[] b) {
        char HEX_DIGITS[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        char out[] = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            byte c = b[i];
            // The unsigned shift and mask select the high nibble; for example byte 0xAB (-85)
            // gives indices 10 and 11, so it writes a then b.
            out[i * 2] = HEX_DIGITS[(c >>> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[c & 0x0F];
        }

        return new String(out);
    }
}
