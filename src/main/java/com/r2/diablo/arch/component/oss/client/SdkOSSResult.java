/*
 * Mutable outcome holder for blocking uploads: success flag and either the public URL or an error
 * message. A new instance starts as not successful with an empty result; the callback overwrites
 * both via update.
 */
package com.r2.diablo.arch.component.oss.client;

import com.alibaba.sdk.android.oss.model.OSSRequest;

/**
 * oss 结果
 */
public class SdkOSSResult extends OSSRequest{

    private boolean mUploadSucc = false;
    private String mResult = "";
    private boolean mResumeDownload = false;

    public SdkOSSResult() {
    }

    public String getResult() {
        return mResult;
    }

    public boolean isResume() {
        return mResumeDownload;
    }

    public boolean isSuccess() {
        return mUploadSucc;
    }

    /**
     * Only sets a flag that isResume reports; nothing in this class sets it otherwise.
     */
    public void markAsResumeUpload() {
        mResumeDownload = true;
    }

    public void update(boolean succ, String result) {
        mUploadSucc = succ;
        mResult = result;
    }

    public SdkOSSResult(boolean succ, String result) {
        mUploadSucc = succ;
        mResult = result;
    }
}
