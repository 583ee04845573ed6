/*
 * Result channel passed to IIPCBusiness handlers; IPCManager wraps a caller's IMsgCallback in one
 * before sending.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.taobao.aranger.annotation.method.UIThread;
import com.taobao.aranger.annotation.type.Callback;
import com.taobao.aranger.exception.IPCException;

@Callback
@Keep
public interface IIPCCallback {
    @Keep
    @UIThread
    void onCallback(Bundle bundle) throws IPCException;
}
