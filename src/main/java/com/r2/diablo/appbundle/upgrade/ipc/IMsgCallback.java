/*
 * Caller-facing result callback for IpcMsgBroker sends; it has the same shape as IIPCCallback,
 * which IPCManager adapts it into.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.taobao.aranger.annotation.method.UIThread;
import com.taobao.aranger.annotation.type.Callback;
import com.taobao.aranger.exception.IPCException;

@Callback
@Keep
public interface IMsgCallback {
    @Keep
    @UIThread
    void onCallback(Bundle bundle) throws IPCException;
}
