/*
 * Owns the ARanger connection from this process to a remote provider and caches a proxy per
 * IIPCBusiness implementation. Construction resolves the provider component and connects to it. It
 * then eagerly creates proxies for the message and notification handlers. Later send and sendSync
 * calls look up the cached proxy, creating one on a miss, and invoke handleBusiness on it. The
 * main process targets DiabloCoreIPCProvider and other processes target ARangerProvider. All lazy
 * setup locks on ProcessPipe.class, so every pipe and thread shares one lock.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.component.navigation.BundleBuilder;
import com.r2.diablo.arch.library.base.ipc.ProcessManager;
import com.taobao.aranger.ARanger;
import com.taobao.aranger.core.ipc.provider.ARangerProvider;
import com.taobao.aranger.exception.IPCException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessPipe {
    /**
     * A concurrent map lets connect do its first read without the lock; writes happen only under
     * the class lock.
     */
    private final Map<Class<? extends IIPCBusiness>, IIPCBusiness> mBusinessMap =
            new ConcurrentHashMap<>();

    public ProcessPipe(String name) {
        // mTag must be assigned before buildComponentName runs, because that method logs with it.
        mTag = String.format("ProcessPipe(%s)", name);
        buildComponentName();

        connect(IPCMessageTransfer.class);
        connect(IPCNotificationTransfer.class);
    }

    /**
     * Volatile, so the double-checked read outside the lock sees a fully assigned value.
     */
    private volatile ComponentName mRemoteProvider;
    private String mTag;

    private ComponentName buildComponentName() {
        long startTime = System.currentTimeMillis();
        // The provider is resolved once per pipe, and the chosen class depends on whether this is
        // the main process.
        if (mRemoteProvider == null) {
            synchronized (ProcessPipe.class) {
                if (mRemoteProvider == null) {
                    if (ProcessManager.getInstance().isMainProcess()) {
                        mRemoteProvider = new ComponentName(ARanger.getContext(),
                                DiabloCoreIPCProvider.class.getName());
                    } else {
                        mRemoteProvider = new ComponentName(ARanger.getContext(),
                                ARangerProvider.class.getName());
                    }
                }
            }
        }

        // Checked on each call, so a later call reconnects whenever isConnect reports false. A
        // failed connect is only logged, and the name is still returned.
        if (!ARanger.isConnect(mRemoteProvider)) {
            synchronized (ProcessPipe.class) {
                try {
                    ARanger.connect(mRemoteProvider);
                    AfuLogger.d(mTag + ": connected: %s, costTime: %s",
                            mRemoteProvider, (System.currentTimeMillis() - startTime));
                } catch (IPCException e) {
                    AfuLogger.e(mTag + ": connected exception: %s, costTime: %s",
                            Log.getStackTraceString(e), (System.currentTimeMillis() - startTime));
                }
            }
        } else {
            AfuLogger.d(mTag + ": had connected: %s, costTime: %s",
                    mRemoteProvider, (System.currentTimeMillis() - startTime));
        }

        return mRemoteProvider;
    }

    private IIPCBusiness connect(Class<? extends IIPCBusiness> businessClass) {
        long startTime = System.currentTimeMillis();
        try {
            // The first read is outside the lock. The second read inside it stops two threads from
            // creating two proxies for one class.
            IIPCBusiness business = mBusinessMap.get(businessClass);
            if (business == null) {
                synchronized (ProcessPipe.class) {
                    business = mBusinessMap.get(businessClass);
                    if (business == null) {
                        // ARanger gets the implementation's class name and the interface to proxy;
                        // buildComponentName runs again here and rechecks the connection first.
                        business = ARanger.create(
                                buildComponentName(),
                                businessClass.getName(),
                                IIPCBusiness.class);

                        mBusinessMap.put(businessClass, business);
                        AfuLogger.d(mTag + "#business created: %s, costTime: %s",
                                businessClass.getName(),
                                (System.currentTimeMillis() - startTime));
                    }
                }
            }
            return business;
        } catch (IPCException e) {
            AfuLogger.e(mTag + "IPCException(%s), costTime: %s",
                    e.getErrorCode(),
                    (System.currentTimeMillis() - startTime));
            // A failure returns null without caching anything, so the next call tries to create
            // the proxy again.
            return null;
        }
    }

    public boolean send(Class<? extends IIPCBusiness> businessClass, IIPCCallback callback,
                        Bundle bundle) {
        IIPCBusiness business = connect(businessClass);
        if (business != null) {
            try {
                business.handleBusiness(bundle, callback);
                // The handler's return value is discarded. True means the call completed without
                // an IPCException, not that any receiver acted on it.
                return true;
            } catch (IPCException e) {
                AfuLogger.e(mTag + "IPCException(%s)", e.getErrorCode());
            }
        }
        return false;
    }

    public Bundle sendSync(Class<? extends IIPCBusiness> businessClass, IIPCCallback callback,
                           Bundle bundle) {
        IIPCBusiness business = connect(businessClass);
        if (business != null) {
            try {
                return business.handleBusiness(bundle, callback);
            } catch (IPCException e) {
                AfuLogger.e(mTag + "IPCException(%s)", e.getErrorCode());
            }
        }
        // Marks the failure under the same key as IPCManager.BUNDLE_IPC_ERROR, so callers can tell
        // a failed call apart from a handler that returned null.
        Bundle bundle1 = new BundleBuilder()
                .putBoolean("ipc_error", true)
                .create();
        return bundle1;
    }
}
