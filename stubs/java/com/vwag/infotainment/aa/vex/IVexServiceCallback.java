/*
 * Stand-in for the AIDL callback interface com.vwag.infotainment.aa.vex.IVexServiceCallback of the
 * car maker's Android Auto "vex" app, which no registry serves. The app calls onVexConnected with
 * the forwarded EXlap address (e.g. "socket://127.0.0.1:25010") and onVerificationFailed when it
 * refuses this client. In-process only, like IVexService.Stub.
 */
package com.vwag.infotainment.aa.vex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVexServiceCallback extends IInterface {

    void onVexConnected(String address) throws RemoteException;

    void onVerificationFailed() throws RemoteException;

    abstract class Stub extends Binder implements IVexServiceCallback {

        private static final String DESCRIPTOR = "com.vwag.infotainment.aa.vex.IVexServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback behind the binder, or null when it holds none. */
        public static IVexServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVexServiceCallback ? (IVexServiceCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
