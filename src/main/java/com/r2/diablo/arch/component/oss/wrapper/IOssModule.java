/*
 * Upload facade over SdkOSSClient: it exposes the client, derives an object id for a file, and
 * uploads one file or a list, each with or without an explicit upload path, reporting through
 * UploadFileListener.
 */
package com.r2.diablo.arch.component.oss.wrapper;

import com.r2.diablo.arch.component.oss.client.SdkOSSClient;

import java.io.File;
import java.util.List;

/**
 * The upload facade that OssWrapper offers.
 */
public interface IOssModule {

    SdkOSSClient getOssClient();

    String obtainObjectId(File file);

    void uploadFile(File file, UploadFileListener listener);

    void uploadFile(File file, String uploadPath, UploadFileListener listener);

    void uploadFile(List<File> files, UploadFileListener listener);

    void uploadFile(List<File> files, String uploadPath, UploadFileListener listener);
}
