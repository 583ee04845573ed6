/*
 * Static helpers for the network layer: mock lists that force flow-limit response codes for named
 * APIs until released, and file helpers that serialize an object through a temporary file and
 * rename, read it back, or read raw bytes. All the lists are shared mutable static state.
 */
package com.brivovia.pre.lib.network.util;

import android.util.Log;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class NetworkUtils {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException; the other lists are growable.
     */
    public static final List<String> apiWhiteList = Arrays.asList("getPublicSecurityKey");
    public static final List<String> apiCacheWhiteList = new ArrayList<String>();

    public static final List<String> apiMockApiBlackList = new ArrayList<String>();
    public static final List<String> apiMockIpBlackList = new ArrayList<String>();

    private static final String TAG = "utils";

    /**
     * The API list wins when a name is in both lists: it forces 509 on both the raw and SDK
     * responses, while the second list forces 508; with empty lists nothing changes.
     */
    public static void checkResponseMock(final String api, final SdkNetworkContext networkContext) {
        if (apiMockApiBlackList.size() > 0 && apiMockApiBlackList.contains(api)) {
            networkContext.networkResponse.setCode(509);
            networkContext.sdkNetworkResponse.setResponseCode(509);
        } else if (apiMockIpBlackList.size() > 0 && apiMockIpBlackList.contains(api)) {
            networkContext.networkResponse.setCode(508);
            networkContext.sdkNetworkResponse.setResponseCode(508);
        }
    }

    /**
     * Removes the name only from the first list that holds it, in the same order as
     * checkResponseMock, so a name in both lists needs two calls.
     */
    public static void releaseResponseMock(final String api, final SdkNetworkContext networkContext) {
        if (apiMockApiBlackList.size() > 0 && apiMockApiBlackList.contains(api)) {
            apiMockApiBlackList.remove(api);
        } else if (apiMockIpBlackList.size() > 0 && apiMockIpBlackList.contains(api)) {
            apiMockIpBlackList.remove(api);
        }
    }


    public static boolean writeObject(final Serializable object, final File fileDir, final String fileName) {
        boolean success = true;
        File tmp = null;
        FileOutputStream fileOut = null;
        ObjectOutputStream objectOut = null;
        try {
            if (!fileDir.exists()) {
                // The mkdirs result is ignored; a failed creation shows up as an error when the
                // stream is opened below.
                fileDir.mkdirs();
            }
            // Writes to a sibling named with a random digit, e.g. cache to cache7, so a failed
            // write leaves any existing target file untouched.
            tmp = new File(fileDir, fileName + (new Random()).nextInt(10));
            fileOut = new FileOutputStream(tmp);
            objectOut = new ObjectOutputStream(new BufferedOutputStream(fileOut));
            objectOut.writeObject(object);
            objectOut.flush();
            objectOut.close();
        } catch (final Throwable ex) {
            // Any Throwable, including one from a non-serializable object, turns into false and a
            // warning log.
            success = false;
            Log.w(TAG, String.format("writeObject error.fileDir={%s},fileName={%s},object={%s}", fileDir, fileName,
                    object), ex);
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ie) {
                }
            }
        }
        if (success) {
            // On success the result depends on renameTo, which returns false if the move fails.
            return tmp.renameTo(new File(fileDir, fileName));
        }
        return success;
    }

    /**
     * Returns null when the file is missing or reading, deserializing or casting fails; failures
     * are only logged.
     */
    public static Serializable readObject(final File fileDir, final String fileName) {
        Serializable object = null;
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        try {
            final File f = new File(fileDir, fileName);
            if (!f.exists()) {
                return null;
            }
            fileIn = new FileInputStream(f);
            objectIn = new ObjectInputStream(new BufferedInputStream(fileIn));
            object = (Serializable) objectIn.readObject();
            objectIn.close();
        } catch (final Throwable ex) {
            Log.w(TAG, String.format("readObject error.fileDir={%s},fileName={%s}", fileDir, fileName), ex);
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ie) {
                }
            }
        }
        return object;
    }

    /**
     * 从文件里面读取数据
     *
     * @param filePath 文件路径
     * @return 文件内容，读取失败时为 null
     */
    public static byte[] readFile(final String filePath) {
        File file = null;
        FileInputStream fileInput = null;
        byte[] data = null;
        ByteArrayOutputStream tmp = null;
        try {
            file = new File(filePath);

            fileInput = new FileInputStream(file);
            tmp = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks; an empty file yields an empty array, not null.
            final byte[] length = new byte[4096];
            int readLen = -1;
            while ((readLen = fileInput.read(length)) != -1) {
                tmp.write(length, 0, readLen);
            }
            data = tmp.toByteArray();
        } catch (final FileNotFoundException ex) {
            Log.w(TAG, String.format("readFile error.filePath={%s} is not found.", filePath));
        } catch (final Throwable ex) {
            Log.w(TAG, String.format("readFile error.filePath={%s}", filePath), ex);
        } finally {
            if (tmp != null) {
                try {
                    tmp.close();
                } catch (IOException ie) {
                }
            }
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException ie) {
                }
            }
        }
        return data;
    }

}
