/*
 * Stand-in for the AIDL interface com.vwag.infotainment.aa.vex.IVexService of the car maker's
 * Android Auto "vex" app, which no registry serves: the service the library binds to learn the
 * EXlap endpoint that the app forwards. Only what AndroidAutoService calls: Stub.asInterface,
 * register and unregister of a callback. The Stub works in-process only (it hands out the local
 * object attached to the binder); there is no cross-process proxy.
 */
package com.vwag.infotainment.aa.vex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVexService extends IInterface {

    void register(IVexServiceCallback callback) throws RemoteException;

    void unregister(IVexServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IVexService {

        private static final String DESCRIPTOR = "com.vwag.infotainment.aa.vex.IVexService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service behind the binder, or null when it holds none. */
        public static IVexService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVexService ? (IVexService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
