/*
 * Stand-in for the service of the car maker's Android Auto "vex" app (package
 * com.vwag.infotainment.aa.vex), an outside app: while the phone runs Android Auto it forwards the
 * car unit's EXlap endpoint and tells registered clients its address. This one reports the address
 * of a MibUnit stand-in to every callback at once when it registers, or refuses it when built with
 * a null address (onVerificationFailed).
 */
package mib;

import android.os.RemoteException;

import com.vwag.infotainment.aa.vex.IVexService;
import com.vwag.infotainment.aa.vex.IVexServiceCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VexApp extends IVexService.Stub {

    private final String mAddress;
    private final List<IVexServiceCallback> mCallbacks = new CopyOnWriteArrayList<>();

    /** @param address the forwarded EXlap address, e.g. MibUnit.getAddress(); null refuses clients */
    public VexApp(String address) {
        mAddress = address;
    }

    @Override
    public void register(IVexServiceCallback callback) throws RemoteException {
        mCallbacks.add(callback);
        // the answer comes afterwards on another thread, as a binder callback of the real app does
        new Thread(() -> {
            try {
                if (mAddress != null) {
                    callback.onVexConnected(mAddress);
                } else {
                    callback.onVerificationFailed();
                }
            } catch (RemoteException ignore) {
            }
        }).start();
    }

    @Override
    public void unregister(IVexServiceCallback callback) {
        mCallbacks.remove(callback);
    }

    public List<IVexServiceCallback> getCallbacks() {
        return mCallbacks;
    }
}
