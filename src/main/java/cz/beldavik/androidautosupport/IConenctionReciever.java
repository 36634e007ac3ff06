/*
 * Defines the Binder callback through which a service reports three values to a registered
 * listener: a boolean state, a package name string and an int. Stub receives the onAvaliability
 * transaction, unpacks the values in the same order Proxy wrote them and calls the abstract
 * onAvaliability. Proxy sends the values over the remote IBinder and blocks until the reply comes
 * back. asInterface returns the local Stub for a same-process binder and a Proxy for any other
 * binder.
 */
package cz.beldavik.androidautosupport;

import android.os.Binder;
import android.os.IBinder;

public interface IConenctionReciever extends android.os.IInterface {
    abstract class Stub extends Binder implements IConenctionReciever {
        private static final String DESCRIPTOR = "cz.beldavik.androidautosupport.IConenctionReciever";
        /**
         * This is the only call code besides INTERFACE_TRANSACTION; any other code goes to
         * Binder's default handling.
         */
        static final int TRANSACTION_onAvaliability = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConenctionReciever asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConenctionReciever))) {
                return ((IConenctionReciever) iin);
            }
            return new IConenctionReciever.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAvaliability: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean value;
                    // The boolean travels as an int, and any non-zero value reads as true, which
                    // matches the 1 or 0 that Proxy writes.
                    value = (0 != data.readInt());
                    String packagename;
                    // The values must be read in exactly the order they were written (boolean,
                    // string, int), or the parcel is misread.
                    packagename = data.readString();
                    int acc;
                    acc = data.readInt();
                    this.onAvaliability(value, packagename, acc);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConenctionReciever {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAvaliability(boolean value, String packagename, int acc) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is written as 1 and false as 0.
                    _data.writeInt(((value) ? (1) : (0)));
                    _data.writeString(packagename);
                    _data.writeInt(acc);
                    // Blocks until the listener's onAvaliability returns, so a slow listener also
                    // holds up the sender.
                    mRemote.transact(Stub.TRANSACTION_onAvaliability, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onAvaliability(boolean value, String packagename, int acc) throws android.os.RemoteException;
}
