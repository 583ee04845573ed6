/*
 * Routes message and notification requests through ARanger-backed ProcessPipe instances so they
 * can cross process boundaries. A lazily created singleton maps each type string to the
 * IIPCBusiness class that handles it. It also builds one pipe, named for whether the current
 * process is the main one. execute and executeSync look up that class and hand it to the current
 * process's pipe, adapting the caller's IMsgCallback into an IIPCCallback. The pipe used at call
 * time is chosen by the same isMainProcess check as at construction, so the two must agree.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.library.base.ipc.ProcessManager;
import com.taobao.aranger.exception.IPCException;

import java.util.HashMap;
import java.util.Map;

@Keep
public class IPCManager implements IMsgSender {

    private static final String TAG = "IPCManager";
    private static IPCManager mInstance;
    /**
     * Keys are IMsgSender type strings. A type missing from this map makes execute return false
     * and executeSync return null.
     */
    private Map<String, Class<? extends IIPCBusiness>> mMap = new HashMap<>();

    public static final String BUNDLE_CMD = "cmd";
    public static final String BUNDLE_START_TIME = "start_time";
    /**
     * Same key that ProcessPipe.sendSync sets to true in the bundle it returns when the call could
     * not be made.
     */
    public static final String BUNDLE_IPC_ERROR = "ipc_error";

    private IPCManager() {

        mMap.put(TYPE_MESSAGE, IPCMessageTransfer.class);
        mMap.put(TYPE_NOTIFICATION, IPCNotificationTransfer.class);

        ensureProcessPipe();
    }

    private ProcessPipe mMainProcessPipe;
    private ProcessPipe mBackgroundProcessPipe;

    /**
     * Only one of the two pipe fields is set per process; the other stays null.
     */
    private void ensureProcessPipe() {

        long startTime = System.currentTimeMillis();
        if (ProcessManager.getInstance().isMainProcess()) {
            this.mMainProcessPipe = new ProcessPipe("MAIN");
        } else {
            mBackgroundProcessPipe = new ProcessPipe("BACKGROUND");
        }
        AfuLogger.d("ProcessPipe#costTime: %s", System.currentTimeMillis() - startTime);
    }

    @Keep
    public static IPCManager getInstance() {
        // The first call constructs the instance, which also builds the process pipe and its
        // connection, so that cost falls on the first caller.
        if (mInstance == null) {
            synchronized (IPCManager.class) {
                if (mInstance == null) {
                    mInstance = new IPCManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean execute(String type, IMsgCallback callback, Bundle bundle) {
        if (type == null) {
            return false;
        }
        if (bundle == null) {
            // A null bundle becomes the shared empty bundle; the handlers then find no id and send
            // nothing.
            bundle = Bundle.EMPTY;
        }
        Class<? extends IIPCBusiness> clazz = mMap.get(type);
        if (clazz == null) {
            return false;
        }

        if (ProcessManager.getInstance().isMainProcess()) {
            return mMainProcessPipe.send(clazz, new IIPCCallback() {
                @Override
                public void onCallback(Bundle bundle) throws IPCException {
                    // The caller's callback may be null, in which case the wrapper drops the
                    // result.
                    if (callback != null) {
                        callback.onCallback(bundle);
                    }
                }
            }, bundle);
        } else {
            return mBackgroundProcessPipe.send(clazz, new IIPCCallback() {
                @Override
                public void onCallback(Bundle bundle) throws IPCException {
                    if (callback != null) {
                        callback.onCallback(bundle);
                    }
                }
            }, bundle);
        }
    }

    @Override
    public Bundle executeSync(String type, Bundle bundle) {
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
        try {
            Class<? extends IIPCBusiness> clazz = mMap.get(type);
            if (clazz == null) {
                return null;
            }
            if (ProcessManager.getInstance().isMainProcess()) {
                // The sync path passes a no-op callback because the result comes back as the
                // return value instead.
                return mMainProcessPipe.sendSync(clazz, new IIPCCallback() {
                    @Override
                    public void onCallback(Bundle bundle) throws IPCException {
                    }
                }, bundle);
            } else {
                return mBackgroundProcessPipe.sendSync(clazz, new IIPCCallback() {
                    @Override
                    public void onCallback(Bundle bundle) throws IPCException {
                    }
                }, bundle);
            }
        } catch (Exception e) {
            // Any exception on this path ends as null rather than propagating to the caller.
            return null;
        }
    }
}
