/*
 * Immutable outcome of a download: a success flag, a message and the URL, set once in the
 * constructor and read back through getters, with the flag also available as text.
 */
package com.r2.diablo.appbundle.upgrade;

public class DownloadResult {
    private final boolean success;
    private final String msg;
    private final String url;

    public DownloadResult(boolean success, String msg, String url) {
        this.success = success;
        this.msg = msg;
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public String getResultStr() {
        return success ? "success" : "fail";
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }

}
