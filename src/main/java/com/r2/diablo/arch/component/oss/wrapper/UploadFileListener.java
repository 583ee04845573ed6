/*
 * Per-file upload callbacks, each naming the file and its object id; success also gives a map from
 * files to urls, while failure reports its code and message as strings.
 */
package com.r2.diablo.arch.component.oss.wrapper;

import java.io.File;
import java.util.Map;

/**
 * The outcome of an upload of OssWrapper; on success the map holds each uploaded file's url.
 */
public interface UploadFileListener {

    void onUploadSuccess(File file, String objectId, Map<File, String> fileUrls);

    void onUploadProgress(File file, String objectId, long currentSize, long totalSize);

    void onUploadFailure(File file, String objectId, String errorCode, String errorMessage);
}
