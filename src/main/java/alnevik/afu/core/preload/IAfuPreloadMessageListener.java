/*
 * Carries progress reports from the preload service to its listeners over binder: the Proxy turns
 * each method call into a one-way transaction, and the Stub on the receiving side unpacks it and
 * calls the matching method. Transaction codes are FIRST_CALL_TRANSACTION plus 0 to 4, in the
 * order the methods are declared. Both sides must agree on that order and on each call's parcel
 * layout. Because the calls are one-way, the sender never waits and gets no reply or exception
 * back.
 */
package alnevik.afu.core.preload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The preload listener's binder interface, in the form the AIDL compiler gives (one-way calls). */
public interface IAfuPreloadMessageListener extends IInterface {
    void onAfuPreloadStart(String apkPath) throws RemoteException;

    void onAfuPreloadMessage(String message) throws RemoteException;

    void onAfuPreloadStep(String apkPath, int step, int total) throws RemoteException;

    void onAfuPreloadComplete(String apkPath) throws RemoteException;

    void onAfuPreloadFailed(String apkPath, int errCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements IAfuPreloadMessageListener {
        private static final String DESCRIPTOR = "alnevik.afu.core.preload.IAfuPreloadMessageListener";

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process finds
            // it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAfuPreloadMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local object is returned and calls skip parceling; otherwise
            // a Proxy wraps the remote binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAfuPreloadMessageListener ? (IAfuPreloadMessageListener) local : new Proxy(obj);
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
            // Codes outside the five calls fall through to Binder's own handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every call carries one string right after the interface token, so it is read before
            // the switch; whatever follows must be read in the order the Proxy wrote it.
            String text = data.readString();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: onAfuPreloadStart(text); break;
                case 1: onAfuPreloadMessage(text); break;
                case 2: onAfuPreloadStep(text, data.readInt(), data.readInt()); break;
                case 3: onAfuPreloadComplete(text); break;
                // Offset 4, the failure report: the error code is read first, then the message.
                default: onAfuPreloadFailed(text, data.readInt(), data.readString()); break;
            }
            return true;
        }

        private static class Proxy implements IAfuPreloadMessageListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Parcel layout by index: token, then text; index 2 adds step and total, index 4 adds
             * the error code and message, and the other indexes carry the text alone, leaving a, b
             * and more unwritten.
             */
            private void call(int index, String text, int a, int b, String more) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    if (index == 2) {
                        data.writeInt(a);
                        data.writeInt(b);
                    } else if (index == 4) {
                        data.writeInt(a);
                        data.writeString(more);
                    }
                    // With no reply parcel and FLAG_ONEWAY, transact returns without waiting for
                    // the listener to run.
                    mRemote.transact(FIRST_CALL_TRANSACTION + index, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally, so the parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onAfuPreloadStart(String apkPath) throws RemoteException {
                call(0, apkPath, 0, 0, null);
            }

            @Override
            public void onAfuPreloadMessage(String message) throws RemoteException {
                call(1, message, 0, 0, null);
            }

            @Override
            public void onAfuPreloadStep(String apkPath, int step, int total) throws RemoteException {
                call(2, apkPath, step, total, null);
            }

            @Override
            public void onAfuPreloadComplete(String apkPath) throws RemoteException {
                call(3, apkPath, 0, 0, null);
            }

            @Override
            public void onAfuPreloadFailed(String apkPath, int errCode, String message) throws RemoteException {
                call(4, apkPath, errCode, 0, message);
            }
        }
    }
}
