/*
 * Runs preloads through PreloadManager and exposes them to clients over a binder.
 * startPreloadService passes the apk path in an intent extra, and onStartCommand hands it to the
 * manager. bindPreloadService connects clients to one static PreloadBinder. That binder becomes
 * the manager's listener and fans progress events out to every registered remote listener. Every
 * read and write of its listener map goes through a main-looper handler, so the map is used from a
 * single thread without locking.
 */
package alnevik.afu.core.preload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import alnevik.afu.core.log.AfuLog;

public class AfuPreloadService extends Service {

    private final static String EXTRA_UPGRADE_APK_PATH = "afu_upgrade_apk_path";

    public static void startPreloadService(final Context context, String apkPath) {
        Intent serviceIntent = new Intent(context, AfuPreloadService.class);
        serviceIntent.putExtra(EXTRA_UPGRADE_APK_PATH, apkPath);
        context.startService(serviceIntent);
    }

    /**
     * Exceptions from bindService are logged and swallowed, so the caller gets no signal beyond
     * onServiceConnected never arriving.
     */
    public static void bindPreloadService(final Context context, ServiceConnection conn) {
        try {
            Intent service = new Intent(context, AfuPreloadService.class);
            context.bindService(service, conn, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            AfuLog.warn(ex);
        }
    }

    /**
     * Exceptions from unbindService are swallowed the same way; it throws when the connection was
     * never bound.
     */
    public static void unbindPreloadService(final Context context, ServiceConnection conn) {
        try {
            context.unbindService(conn);
        } catch (Exception ex) {
            AfuLog.warn(ex);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AfuLog.debug("AfuPreloadService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AfuLog.debug("AfuPreloadService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AfuLog.debug("AfuPreloadService onStartCommand " + intent);
        // A null intent is ignored. START_NOT_STICKY asks the system not to recreate the service
        // after killing it unless start requests are pending.
        if (intent != null) {
            String apkPath = intent.getStringExtra(EXTRA_UPGRADE_APK_PATH);
            PreloadManager.getInstance(this).startPreload(apkPath);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AfuLog.debug("AfuPreloadService onBind");
        // The binder is static, so every bind in this process gets the same instance and the same
        // listener map, even after the service is recreated. It is created on the first bind, and
        // only then does it register itself with the manager.
        if (sBinder == null) {
            sBinder = new PreloadBinder(this);
        }
        return sBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AfuLog.debug("AfuPreloadService onUnbind");
        return super.onUnbind(intent);
    }

    private static PreloadBinder sBinder;

    public static class PreloadBinder extends IAfuPreloadService.Stub implements PreloadManager.PreloadListener {

        /**
         * Keyed by the listener's binder rather than by the proxy object, so the same remote
         * listener registered again is kept once. The map is only touched on the handler's thread.
         */
        private final Map<IBinder, IAfuPreloadMessageListener> listeners = new HashMap<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final PreloadManager preloader;

        public PreloadBinder(Context context) {
            this.preloader = PreloadManager.getInstance(context);
            this.preloader.setListener(this);
        }

        private void runOnHandler(Runnable action) {
            if (action == null) {
                return;
            }

            // Binder calls arrive on binder threads and are posted to the main looper; calls
            // already on it run inline.
            if (Looper.myLooper() == handler.getLooper()) {
                action.run();
            } else {
                handler.post(action);
            }
        }

        private void dispatchMessage(final String message) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    // An explicit iterator lets a listener whose call throws RemoteException, such
                    // as one in a dead process, be removed mid-loop without a
                    // ConcurrentModificationException. Each dispatch method follows this pattern.
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator = listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().getValue().onAfuPreloadMessage(message);
                        } catch (RemoteException e) {
                            AfuLog.warn(e);
                            // 有异常时，移除当前listener
                            iterator.remove();
                        }
                    }
                }
            });
        }

        private void dispatchComplete(final String apkPath) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator = listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().getValue().onAfuPreloadComplete(apkPath);
                        } catch (RemoteException e) {
                            AfuLog.warn(e);
                            // 有异常时，移除当前listener
                            iterator.remove();
                        }
                    }
                }
            });
        }

        private void dispatchFailure(final String apkPath, final int errCode, final String message) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator = listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().getValue().onAfuPreloadFailed(apkPath, errCode, message);
                        } catch (RemoteException e) {
                            AfuLog.warn(e);
                            // 有异常时，移除当前listener
                            iterator.remove();
                        }
                    }
                }
            });
        }


        private void dispatchStart(final String apkPath) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator = listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().getValue().onAfuPreloadStart(apkPath);
                        } catch (RemoteException e) {
                            AfuLog.warn(e);
                            // 有异常时，移除当前listener
                            iterator.remove();
                        }
                    }
                }
            });
        }


        private void dispatchStep(final String apkPath, final int step, final int total) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator = listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().getValue().onAfuPreloadStep(apkPath, step, total);
                        } catch (RemoteException e) {
                            AfuLog.warn(e);
                            // 有异常时，移除当前listener
                            iterator.remove();
                        }
                    }
                }
            });
        }


        @Override
        public void onPreloadStart(String apkPath) {
            dispatchStart(apkPath);
        }

        @Override
        public void onLog(String message) {
            dispatchMessage(message);
        }

        @Override
        public void onStageChanged(String apkPath, int step, int total) {
            dispatchStep(apkPath, step, total);
        }

        /**
         * Reads the manager's current stage directly, without going through the handler.
         */
        @Override
        public int currentPreloadStep() {
            return this.preloader.getStage();
        }

        @Override
        public void onPreloadComplete(String apkPath) {
            dispatchComplete(apkPath);
        }

        @Override
        public void onPreloadFailed(String apkPath, int errCode, String message) {
            dispatchFailure(apkPath, errCode, message);
        }

        @Override
        public void registerListener(final IAfuPreloadMessageListener listener) {
            if (listener != null) {
                runOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        IBinder binder = listener.asBinder();
                        // The first proxy registered for a binder is kept; later registrations of
                        // the same binder change nothing.
                        if (!listeners.containsKey(binder)) {
                            listeners.put(binder, listener);
                        }
                    }
                });
            }
        }

        @Override
        public void unregisterListener(final IAfuPreloadMessageListener listener) {
            if (listener != null) {
                runOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        // Removal is by binder, so any proxy of the same remote object unregisters
                        // it.
                        listeners.remove(listener.asBinder());
                    }
                });
            }
        }

        /**
         * Called directly on the caller's thread, unlike listener changes, which go through the
         * handler.
         */
        @Override
        public void startPreload(String apkPath) {
            this.preloader.startPreload(apkPath);
        }

        /**
         * Both state queries read the manager directly on the calling thread.
         */
        @Override
        public boolean isPreloadCompleted() {
            return this.preloader.isPreloadedState();
        }

        @Override
        public boolean isPreloading() {
            return this.preloader.isPreloading();
        }
    }
}
