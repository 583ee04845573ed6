/*
 * Contract for a cross-process handler: ProcessPipe creates implementations from their class name
 * and calls handleBusiness with a request bundle and a callback.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.taobao.aranger.exception.IPCException;

/**
 * 所有IPC通信必须实现该接口
 */
@Keep
public interface IIPCBusiness {

    @Keep
    IIPCBusiness getBusiness() throws IPCException;

    @Keep
    Bundle handleBusiness(Bundle bundle, IIPCCallback callback)
            throws IPCException;
}
