/*
 * Lets clients start and watch an APK preload over binder: the Proxy parcels each call, and the
 * Stub unpacks it, calls the matching method and writes a reply. Every call is synchronous, and
 * its reply holds an exception header and one int that carries a boolean as 1 or 0, the step
 * number, or 0 for the void calls. Listeners cross as binders and are turned back into
 * IAfuPreloadMessageListener objects, so progress flows back through that interface's one-way
 * calls.
 */
package alnevik.afu.core.preload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The preload service's binder interface, in the form the AIDL compiler gives. */
public interface IAfuPreloadService extends IInterface {
    void startPreload(String apkPath) throws RemoteException;

    boolean isPreloadCompleted() throws RemoteException;

    boolean isPreloading() throws RemoteException;

    int currentPreloadStep() throws RemoteException;

    void registerListener(IAfuPreloadMessageListener listener) throws RemoteException;

    void unregisterListener(IAfuPreloadMessageListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IAfuPreloadService {
        private static final String DESCRIPTOR = "alnevik.afu.core.preload.IAfuPreloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAfuPreloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get the service object itself; remote callers get a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAfuPreloadService ? (IAfuPreloadService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only the six call codes, FIRST_CALL_TRANSACTION plus 0 to 5, are handled here.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Stays 0 for start, register and unregister, so every call has the same reply layout.
            int result = 0;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: startPreload(data.readString()); break;
                case 1: result = isPreloadCompleted() ? 1 : 0; break;
                case 2: result = isPreloading() ? 1 : 0; break;
                case 3: result = currentPreloadStep(); break;
                // The incoming binder is wrapped as a listener on this side; a null binder gives a
                // null listener.
                case 4: registerListener(IAfuPreloadMessageListener.Stub.asInterface(data.readStrongBinder())); break;
                default: unregisterListener(IAfuPreloadMessageListener.Stub.asInterface(data.readStrongBinder())); break;
            }
            // Written only after the method has returned; the Proxy reads this header before it
            // reads the int.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IAfuPreloadService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends call number index with one string or binder argument; returns the int reply. */
            private int call(int index, String text, IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only index 0 sends a string and only 4 and 5 send a binder; 1 to 3 send the
                    // token alone, which matches what the Stub reads.
                    if (index == 0) {
                        data.writeString(text);
                    } else if (index >= 4) {
                        data.writeStrongBinder(binder);
                    }
                    // Flags 0 make this a blocking call that waits for the Stub's reply.
                    mRemote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows an exception the remote side wrote, before the int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPreload(String apkPath) throws RemoteException {
                call(0, apkPath, null);
            }

            @Override
            public boolean isPreloadCompleted() throws RemoteException {
                // Any nonzero reply counts as true, matching the Stub's 1 or 0.
                return call(1, null, null) != 0;
            }

            @Override
            public boolean isPreloading() throws RemoteException {
                return call(2, null, null) != 0;
            }

            @Override
            public int currentPreloadStep() throws RemoteException {
                return call(3, null, null);
            }

            @Override
            public void registerListener(IAfuPreloadMessageListener listener) throws RemoteException {
                // A null listener is sent as a null binder.
                call(4, null, listener == null ? null : listener.asBinder());
            }

            @Override
            public void unregisterListener(IAfuPreloadMessageListener listener) throws RemoteException {
                call(5, null, listener == null ? null : listener.asBinder());
            }
        }
    }
}
