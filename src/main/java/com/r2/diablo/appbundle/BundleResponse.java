/*
 * Result wrapper for a split install. The body constructor marks success with code 0 and an empty
 * message, while the error constructors mark failure with a caller-supplied code and message.
 * create passes the given Bundle through the raw constructor, so data holds that Bundle regardless
 * of T.
 */
package com.r2.diablo.appbundle;

import android.os.Bundle;

/**
 * 用来包装真实的 Bundle 安装数据
 * @param <T>
 */
public class BundleResponse<T> {

    private boolean isSuccess;
    private final String bundleName;
    private int code;
    private String msg;
    public T data;

    private BundleResponse(String bundleName, T body){
        this.bundleName = bundleName;
        this.data = body;

        this.isSuccess = true;
        this.code = 0;
        this.msg = "";
    }

    private BundleResponse(String bundleName, int code, String msg){
        this.bundleName = bundleName;
        this.isSuccess = false;
        this.code = code;
        this.msg = msg;
    }

    public static <T> BundleResponse<T> create(String bundleName, Bundle body) {
        return new BundleResponse(bundleName, body);
    }

    public static <T> BundleResponse<T> error(String bundleName, int code, String msg) {
        return new BundleResponse<T>(bundleName, code, msg);
    }

    /**
     * Error without a split name; bundleName stays null.
     */
    public static <T> BundleResponse <T>error( int code, String msg) {
        BundleResponse<T> result = new BundleResponse<>(null, code, msg);
        result.code = code;
        result.msg = msg;
        return result;
    }

    public int  code() {
        return code;
    }

    public String message() {
        return msg;
    }

}
