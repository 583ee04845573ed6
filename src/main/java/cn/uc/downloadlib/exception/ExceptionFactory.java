/*
 * Gives names to some of the error codes and builds the exception object that carries a code with
 * an HTTP response code.
 */
package cn.uc.downloadlib.exception;

/**
 * Error codes: 1001 bad url, 1002 connection failed, 1003 HTTP error status, 2000 too many
 * redirects, 3001 write failed, 3004 no free space, 3005 file IO failed.
 */
public class ExceptionFactory {
    public static final int ERROR_BAD_URL = 1001;
    public static final int ERROR_CONNECT = 1002;
    public static final int ERROR_HTTP_STATUS = 1003;
    public static final int ERROR_REDIRECT = 2000;

    /**
     * Passes all four values straight to the constructor, so the codes are not checked against the
     * list above.
     */
    public static BaseDownloadException createDownloadException(int errorCode, int responseCode,
            String msg, Throwable cause) {
        return new BaseDownloadException(errorCode, responseCode, msg, cause);
    }
}
