/*
 * Client side of the preload service. A per-process singleton binds AfuPreloadService, registers
 * itself as the remote message listener, and relays start, step, message, complete and failure
 * events to local PreloadListeners on the main thread. Requests made before a connection exists
 * are queued and run from onServiceConnected. The listener list, the pending queue and the binding
 * flag are all touched on the main thread. Completion is read either from the local broadcast flag
 * or by asking the service.
 */
package alnevik.afu.core.preload;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.utils.ProcessUtils2;

public class AfuPreloadHelper extends IAfuPreloadMessageListener.Stub {

    public interface PreloadListener {

        void onAfuPreloadServiceConnected();

        void onAfuPreloadStart(String apkPath);

        void onAfuPreloadMessage(String message);

        void onAfuPreloadStep(String apkPath, int step, int total);

        void onAfuPreloadComplete(String apkPath);

        void onAfuPreloadFailed(String apkPath, int errCod, String message);
    }

    /**
     * No-op implementation, so callers can override only the callbacks they need.
     */
    public static class PreloadListenerAdapter implements PreloadListener {

        @Override
        public void onAfuPreloadServiceConnected() {

        }

        @Override
        public void onAfuPreloadStart(String apkPath) {

        }

        @Override
        public void onAfuPreloadMessage(String message) {

        }

        @Override
        public void onAfuPreloadStep(String apkPath, int step, int total) {

        }

        @Override
        public void onAfuPreloadComplete(String apkPath) {

        }

        @Override
        public void onAfuPreloadFailed(String apkPath, int errCod, String message) {

        }
    }

    /**
     * Null until the first connection and not cleared on disconnect, so liveness is checked
     * through the binder rather than by null alone.
     */
    private IAfuPreloadService service;
    private PreloadServiceConnection connection;

    private final Context appContext;

    /**
     * Actions waiting for a connection. The list is created lazily, run in insertion order and
     * cleared in onServiceConnected.
     */
    private List<Runnable> pendingActions;

    /**
     * True from the bind request until onServiceConnected, so repeated requests start only one
     * bind.
     */
    private boolean binding;

    private final List<PreloadListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked lazy creation. Only the first caller's context is kept, reduced to its
     * application context.
     */
    public static AfuPreloadHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AfuPreloadHelper.class) {
                if (sInstance == null) {
                    sInstance = new AfuPreloadHelper(context);
                }
            }
        }
        return sInstance;
    }

    private static AfuPreloadHelper sInstance;

    private AfuPreloadHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    private boolean isServiceAlive() {
        return this.service != null && this.service.asBinder().isBinderAlive();
    }

    private void runOnMainThread(Runnable action) {
        if (action == null) {
            return;
        }

        // Runs inline when already on the main looper, keeping order with the caller; otherwise it
        // posts the action to run later on the main thread.
        if (Looper.myLooper() == mainHandler.getLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Liveness is checked on the main thread. A live service runs the action at once. Otherwise
     * the action is queued and a bind is requested; a null action only triggers the bind.
     */
    private void runWhenConnected(final Runnable action) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (action != null && isServiceAlive()) {
                    action.run();
                } else {
                    if (action != null) {
                        if (pendingActions == null) {
                            pendingActions = new ArrayList<>();
                        }
                        pendingActions.add(action);
                    }
                    bindPreloadService();
                }
            }
        });
    }

    private void bindPreloadService() {
        // While a bind is outstanding, further calls do nothing; the flag is reset only in
        // onServiceConnected.
        if (!binding) {
            binding = true;
            connection = new PreloadServiceConnection();
            AfuPreloadService.bindPreloadService(appContext, connection);
        }
    }

    private void dispatchMessage(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onAfuPreloadMessage(message);
                }
            }
        });
    }

    private void dispatchComplete(final String apkPath) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onAfuPreloadComplete(apkPath);
                }
            }
        });
    }

    private void dispatchFailure(final String apkPath, final int code, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onAfuPreloadFailed(apkPath, code, message);
                }
            }
        });
    }

    private void dispatchStart(final String apkPath) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onAfuPreloadStart(apkPath);
                }
            }
        });
    }

    private void dispatchStep(final String apkPath, final int step, final int total) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onAfuPreloadStep(apkPath, step, total);
                }
            }
        });
    }

    /**
     * True when the process named by getPreloadProcessName is currently running.
     */
    public boolean isPreloadable() {
        return ProcessUtils2.isProcessRunning(appContext, ProcessUtils2.getPreloadProcessName(appContext));
    }

    /**
     * Duplicates are ignored. A new listener is told about the connection at once if the service
     * is alive. Otherwise a bind starts, and notifyServiceConnected tells the listener later.
     */
    public void addListener(final PreloadListener listener) {
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                        if (isServiceAlive()) {
                            listener.onAfuPreloadServiceConnected();
                        } else {
                            bindPreloadService();
                        }
                    }
                }
            });
        }
    }

    /**
     * Queued until connected. A RemoteException becomes a failure callback with code 0 and the
     * exception's message.
     */
    public void startPreload(final String apkPath) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.startPreload(apkPath);
                } catch (RemoteException e) {
                    AfuLog.warn(e);
                    dispatchFailure(apkPath, 0, e.getMessage());
                }
            }
        });
    }

    /**
     * Starts the service with the path instead of binding; the service hands the path to
     * PreloadManager in onStartCommand.
     */
    public void startPreloadService(final String apkPath) {
        AfuPreloadService.startPreloadService(appContext, apkPath);
    }

    public void removeListener(final PreloadListener listener) {
        if (listener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(listener);
                }
            });
        }
    }

    /**
     * These overrides are called by the service through the binder, possibly on a binder thread,
     * and each is forwarded to the main thread.
     */
    @Override
    public void onAfuPreloadStart(String apkPath) throws RemoteException {
        dispatchStart(apkPath);
    }

    @Override
    public void onAfuPreloadMessage(String message) throws RemoteException {
        dispatchMessage(message);
    }

    @Override
    public void onAfuPreloadStep(String apkPath, int step, int total) throws RemoteException {
        dispatchStep(apkPath, step, total);
    }

    @Override
    public void onAfuPreloadComplete(String apkPath) throws RemoteException {
        dispatchComplete(apkPath);
    }

    @Override
    public void onAfuPreloadFailed(String apkPath, int errCode, String message) throws RemoteException {
        dispatchFailure(apkPath, errCode, message);
    }

    /**
     * The local receiver flag wins. Otherwise the service is asked, if one was ever connected; a
     * missing service or a remote error gives false.
     */
    public boolean isCompleted() {
        if (AfuPreloadCompleteReceiver.isCompleted()) {
            return true;
        }
        // maybe remote has completed.
        if (service != null) {
            try {
                return service.isPreloadCompleted();
            } catch (RemoteException e) {
                AfuLog.warn(e);
            }
        }
        return false;
    }

    /**
     * False when not yet connected or when the call fails.
     */
    public boolean isPreloading() {
        if (service != null) {
            try {
                return service.isPreloading();
            } catch (RemoteException e) {
                AfuLog.warn(e);
            }
        }
        return false;
    }

    public class PreloadServiceConnection implements ServiceConnection {

        private PreloadServiceConnection() {
        }

        /**
         * Order matters: service is assigned before the pending actions run, because they call it
         * directly. If registerListener throws, listeners are not notified, but binding is still
         * reset and the queue still drains.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            AfuLog.debug("AfuPreloadHelper onServiceConnected");
            service = IAfuPreloadService.Stub.asInterface(iBinder);
            try {
                service.registerListener(AfuPreloadHelper.this);
                notifyServiceConnected();
            } catch (RemoteException e) {
                AfuLog.warn(e);
            }
            binding = false;
            if (pendingActions != null) {
                for (Runnable runnable : pendingActions) {
                    runnable.run();
                }
                pendingActions.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AfuLog.debug("AfuPreloadHelper onServiceDisconnected");
        }

    }

    /**
     * Runs the callbacks on the main thread, the same thread that changes the listener list.
     */
    private void notifyServiceConnected() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onAfuPreloadServiceConnected();
                }
            }
        });
    }
}
