/*
 * Holds process-wide download limits in one instance: three retries and five redirects unless
 * setRetryCount changes the retry count.
 */
package cn.uc.downloadlib.logic;

public class DownloadConfig {
    private static final DownloadConfig INSTANCE = new DownloadConfig();
    private int mRetryCount = 3;
    private int mRedirectCount = 5;

    public static DownloadConfig getInstance() {
        return INSTANCE;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public int getRedirectCount() {
        return mRedirectCount;
    }
}
