/*
 * Singleton facade over SdkOSSClient that configures the client once and uploads files, exposing
 * results through UploadFileListener. Each upload gets an object id derived from the app id, user
 * id and the file's MD5. SDK callbacks are translated into file-keyed callbacks with string error
 * codes. A list upload runs strictly one file at a time, chaining each next upload from the
 * previous success and collecting every URL into one ordered map.
 */
package com.r2.diablo.arch.component.oss.wrapper;

import android.content.Context;

import com.r2.diablo.arch.component.oss.client.SdkOSSClient;
import com.r2.diablo.arch.component.oss.client.SdkOssCallback;
import com.r2.diablo.arch.component.oss.client.config.SdkOssConfig;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum OssWrapper implements IOssModule {

    INSTANCE;

    /**
     * Fields set only by init and shared by every upload.
     */
    private Context mContext;
    private SdkOSSClient mOSSClient;
    private String uid;
    private String mAppId;
    private String mAppSecretKey;

    @Override
    public SdkOSSClient getOssClient() {
        return mOSSClient;
    }

    /**
     * Must run before getOssClient or any upload, since mOSSClient is created only here. Calling
     * it again replaces the client and credentials.
     */
    public void init(Context context, String uid, String appId, String appSecretKey, List<String> regionHosts, boolean isLogEnable) {
        this.mContext = context;
        mOSSClient = new SdkOSSClient(mContext);
        this.uid = uid;
        this.mAppId = appId;
        this.mAppSecretKey = appSecretKey;
        SdkOssConfig config = new SdkOssConfig();
        config.setAppId(mAppId);
        config.setAppSerect(mAppSecretKey);
        SdkOssConfig.setDebug(isLogEnable);
        config.setDirType(1, regionHosts);
        mOSSClient.setOssConfig(config);
    }

    @Override
    public String obtainObjectId(File file) {
        // Identical content from the same app and user maps to the same object id, because the MD5
        // part depends only on the file's bytes.
        return mAppId + uid + Md5Utils.getMD5(file);
    }

    @Override
    public void uploadFile(File file, UploadFileListener listener) {
        uploadFile(file, null, listener, false);
    }

    @Override
    public void uploadFile(File file, String uploadPath, UploadFileListener listener) {
        uploadFile(file, uploadPath, listener, false);
    }

    /**
     * Adapts the SDK callback to UploadFileListener, passing the same File object back so callers
     * can match results.
     */
    public void uploadFile(final File file, String uploadPath, final UploadFileListener listener, boolean join) {
        mOSSClient.asyncFileUpload(file, uploadPath, obtainObjectId(file), new SdkOssCallback() {

            @Override
            public void onUploadSuccess(String objectId, String fileUrl) {
                // A single upload reports its URL in a one-entry map keyed by the file, matching
                // the shape used for list uploads.
                Map<File, String> fileStringMap = new HashMap<>(1);
                fileStringMap.put(file, fileUrl);
                listener.onUploadSuccess(file, objectId, fileStringMap);
            }

            @Override
            public void onUploadProgress(String objectId, long currentSize, long totalSize) {
                listener.onUploadProgress(file, objectId, currentSize, totalSize);
            }

            @Override
            public void onUploadFailure(String objectId, ClientException clientException,
                                        ServiceException serviceException) {
                // A client-side error always becomes "AEC1000". A service error becomes "AES" plus
                // the service's code, so "AccessDenied" gives "AESAccessDenied". If neither
                // exception is present, both fields stay "unknown".
                String errorCode = "unknown";
                String errorMessage = "unknown";
                if (clientException != null) {
                    errorCode = String.format("AEC%s", "1000");
                    errorMessage = clientException.getMessage();
                } else if (serviceException != null) {
                    errorCode = String.format("AES%s", serviceException.getErrorCode());
                    errorMessage = serviceException.getMessage();
                }
                listener.onUploadFailure(file, objectId, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void uploadFile(List<File> files, UploadFileListener listener) {
        uploadFile(files, null, listener);
    }

    @Override
    public void uploadFile(final List<File> files, final String uploadPath, final UploadFileListener listener) {
        // Works on a private copy, so later changes to the caller's list do not affect a running
        // chain.
        final List<File> usedFiles = new LinkedList<>(files);
        final Map<File, String> fileStringMap = new LinkedHashMap<>(usedFiles.size());
        // Starts the chain with the first file. This inner listener then starts each following
        // upload from its own success callback.
        uploadFile(usedFiles.get(0), uploadPath, new UploadFileListener() {

            // Index of the file currently uploading. It is shared across the whole chain because
            // the same listener instance is passed on.
            private int position = 0;

            @Override
            public void onUploadSuccess(File file, String objectId, Map<File, String> fileUrl) {
                fileStringMap.put(file, fileUrl.get(file));
                // Moves to the list position after the one that just finished.
                int index = ++position;
                // After the last file, the outer listener gets a single success call carrying the
                // last file's id and the map of all URLs in list order. With 3 files, position
                // reaches 3 after the third success.
                if (index >= usedFiles.size()) {
                    listener.onUploadSuccess(file, objectId, fileStringMap);
                } else {
                    File nextFile = usedFiles.get(index);
                    if (nextFile != null) {
                        uploadFile(nextFile, uploadPath, this, true);
                    }
                }
            }

            @Override
            public void onUploadProgress(File file, String objectId, long currentSize, long totalSize) {
                listener.onUploadProgress(file, objectId, currentSize, totalSize);
            }

            @Override
            public void onUploadFailure(File file, String objectId, String errorCode, String errorMessage) {
                // A failure is forwarded and no next upload is started, so the files after it are
                // not uploaded.
                listener.onUploadFailure(file, objectId, errorCode, errorMessage);
            }
        }, false);
    }
}
