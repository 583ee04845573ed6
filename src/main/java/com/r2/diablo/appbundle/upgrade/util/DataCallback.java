/*
 * Generic callback that delivers either a result of type T or a failure code and message.
 */
package com.r2.diablo.appbundle.upgrade.util;

public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailure(String code, String msg);
}
