/*
 * Carries two integers beside the message and cause, so listeners can tell failures apart without
 * parsing text.
 */
package cn.uc.downloadlib.exception;

/** A download failure with its error code and the last HTTP response code. */
public class BaseDownloadException extends Exception {
    private final int mErrorCode;
    private final int mResponseCode;

    public BaseDownloadException(int errorCode, int responseCode, String msg, Throwable cause) {
        super(msg, cause);
        mErrorCode = errorCode;
        mResponseCode = responseCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
