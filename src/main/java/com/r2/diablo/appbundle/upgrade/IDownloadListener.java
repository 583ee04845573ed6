package com.r2.diablo.appbundle.upgrade;

/**
 * 下载监听
 */
public interface IDownloadListener {
    /**
     * 开始下载前
     */
    void onPrepare(boolean userAction);

    /**
     * 下载失败
     */
    void onFailed(int errorCode, String msg);

    /**
     * 下载完成
     * @param userAction 是否用户主动点击下载
     */
    void onCompleted(boolean userAction);

    /**
     * 下载进度改变
     */
    void onProgressChanged(float progress);

}
