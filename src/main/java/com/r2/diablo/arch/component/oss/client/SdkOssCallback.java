/*
 * Three callbacks for one upload, each carrying the object key; a failure passes the client-side
 * and service-side exceptions as separate parameters, either of which may be absent.
 */
package com.r2.diablo.arch.component.oss.client;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * The outcome of one upload of SdkOSSClient.
 */
public interface SdkOssCallback {

    void onUploadSuccess(String objectKey, String result);

    void onUploadFailure(String objectKey, ClientException clientException, ServiceException serviceException);

    void onUploadProgress(String objectKey, long currentSize, long totalSize);
}
