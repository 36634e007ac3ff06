/*
 * Defines a Binder IPC contract through which a client registers or unregisters an
 * IConenctionReciever listener with a service, which may run in another process. Stub is the
 * service side: it decodes each incoming transaction by its code and calls the abstract
 * addAvaliabilityListener or removeAvaliabilityListener. Proxy is the client side: it packs the
 * interface token and the listener's binder into a Parcel and sends it through the remote IBinder,
 * then waits for the reply. asInterface chooses between the two, so a same-process caller gets the
 * Stub object itself and any other caller gets a Proxy.
 */
package cz.beldavik.androidautosupport;

import android.os.Binder;
import android.os.IBinder;

public interface IAndroidAutoService extends android.os.IInterface {
    abstract class Stub extends Binder implements IAndroidAutoService {
        /**
         * Interface token that Proxy writes and onTransact checks through enforceInterface; both
         * ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "cz.beldavik.androidautosupport.IAndroidAutoService";
        /**
         * Transaction codes must agree on both ends: FIRST_CALL_TRANSACTION + 0 is add and + 1 is
         * remove, so changing them breaks any peer that uses the other values.
         */
        static final int TRANSACTION_addAvaliabilityListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_removeAvaliabilityListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a new Proxy wrapping the binder.
         */
        public static IAndroidAutoService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAndroidAutoService))) {
                return ((IAndroidAutoService) iin);
            }
            return new IAndroidAutoService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addAvaliabilityListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IConenctionReciever reciever;
                    // The listener arrives as a binder and is wrapped by
                    // IConenctionReciever.Stub.asInterface, so a null binder reaches the
                    // implementation as a null listener.
                    reciever = cz.beldavik.androidautosupport.IConenctionReciever.Stub.asInterface(data.readStrongBinder());
                    this.addAvaliabilityListener(reciever);
                    // Writes an empty exception header, which the Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAvaliabilityListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IConenctionReciever reciever;
                    reciever = cz.beldavik.androidautosupport.IConenctionReciever.Stub.asInterface(data.readStrongBinder());
                    this.removeAvaliabilityListener(reciever);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAndroidAutoService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addAvaliabilityListener(IConenctionReciever reciever) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing on the client
                    // side.
                    _data.writeStrongBinder((((reciever != null)) ? (reciever.asBinder()) : (null)));
                    // Flags 0 makes this a blocking two-way call, so the caller waits until the
                    // service has handled the listener.
                    mRemote.transact(Stub.TRANSACTION_addAvaliabilityListener, _data, _reply, 0);
                    // Rethrows on the caller's side any exception that the service wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from Parcel's pool and go back to it even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeAvaliabilityListener(IConenctionReciever reciever) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((reciever != null)) ? (reciever.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_removeAvaliabilityListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void addAvaliabilityListener(IConenctionReciever reciever) throws android.os.RemoteException;

    void removeAvaliabilityListener(IConenctionReciever reciever) throws android.os.RemoteException;
}
