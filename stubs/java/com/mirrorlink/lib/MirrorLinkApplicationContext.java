/*
 * Stand-in for com.mirrorlink.lib.MirrorLinkApplicationContext of the MirrorLink application
 * library, which no registry serves. Only what this project calls. No MirrorLink Common API
 * service runs on this host: getService() stays null and no manager is handed out, so the code
 * sees "no MirrorLink session", until the host side (setMirrorLinkSession, called by a test or a
 * start command in place of a head unit) connects one. Then the registered callbacks get the
 * service, the managers answer the session state and the listeners are told of each change.
 */
package com.mirrorlink.lib;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirrorlink.ServiceConnectedCallback;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.android.commonapi.IContextListener;
import com.mirrorlink.android.commonapi.IContextManager;
import com.mirrorlink.android.commonapi.IDeviceStatusListener;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;

import java.util.ArrayList;
import java.util.List;

public class MirrorLinkApplicationContext extends Application {

    private final List<ServiceConnectedCallback> mCallbacks = new ArrayList<>();
    private final List<IConnectionListener> mConnectionListeners = new ArrayList<>();
    private final List<IContextListener> mContextListeners = new ArrayList<>();
    private final List<IDeviceStatusListener> mDeviceStatusListeners = new ArrayList<>();

    private ICommonAPIService mService;
    private boolean mSessionEstablished;
    private int mRemoteDisplayConnections;

    private final IConnectionManager mConnectionManager = new IConnectionManager() {
        @Override
        public boolean isMirrorLinkSessionEstablished() {
            synchronized (MirrorLinkApplicationContext.this) {
                return mSessionEstablished;
            }
        }

        @Override
        public int getRemoteDisplayConnections() {
            synchronized (MirrorLinkApplicationContext.this) {
                return mRemoteDisplayConnections;
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    private final IContextManager mContextManager = new IContextManager() {
        @Override
        public void setAudioContextInformation(boolean audioContent, int[] audioCategories,
                boolean handleBlocking) {
            // no head unit takes the audio context on this host
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    private final IDeviceStatusManager mDeviceStatusManager = new IDeviceStatusManager() {
        @Override
        public boolean setMicrophoneOpen(boolean micInput, boolean voiceInput) {
            // no head unit microphone on this host
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    public synchronized ICommonAPIService getService() {
        return mService;
    }

    public synchronized void registerServiceConnectedCallback(ServiceConnectedCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void unregisterServiceConnectedCallback(ServiceConnectedCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Returns null while no Common API service is bound. */
    public synchronized IConnectionManager registerConnectionManager(Object owner, IConnectionListener listener) {
        if (mService == null) {
            return null;
        }
        if (listener != null && !mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
        return mConnectionManager;
    }

    public synchronized void unregisterConnectionManager(Object owner, IConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    /** Returns null while no Common API service is bound. */
    public synchronized IContextManager registerContextManager(Object owner, IContextListener listener) {
        if (mService == null) {
            return null;
        }
        if (listener != null && !mContextListeners.contains(listener)) {
            mContextListeners.add(listener);
        }
        return mContextManager;
    }

    public synchronized void unregisterContextManager(Object owner, IContextListener listener) {
        mContextListeners.remove(listener);
    }

    /** Returns null while no Common API service is bound. */
    public synchronized IDeviceStatusManager registerDeviceStatusManager(Object owner,
            IDeviceStatusListener listener) {
        if (mService == null) {
            return null;
        }
        if (listener != null && !mDeviceStatusListeners.contains(listener)) {
            mDeviceStatusListeners.add(listener);
        }
        return mDeviceStatusManager;
    }

    public synchronized void unregisterDeviceStatusManager(Object owner, IDeviceStatusListener listener) {
        mDeviceStatusListeners.remove(listener);
    }

    /**
     * Host side of the stand-in, in place of a head unit: sets the MirrorLink session and the number
     * of remote displays. The first established session binds the Common API service and tells the
     * registered callbacks, which read the new state from their managers; after that, each change is
     * told to the connection listeners registered before it, on the calling thread.
     */
    public void setMirrorLinkSession(boolean established, int remoteDisplayConnections) {
        ICommonAPIService connectedService = null;
        List<ServiceConnectedCallback> callbacks;
        List<IConnectionListener> listeners;
        boolean sessionChanged;
        boolean displaysChanged;
        synchronized (this) {
            if (mService == null && established) {
                mService = new CommonAPIService();
                connectedService = mService;
            }
            sessionChanged = mSessionEstablished != established;
            displaysChanged = mRemoteDisplayConnections != remoteDisplayConnections;
            mSessionEstablished = established;
            mRemoteDisplayConnections = remoteDisplayConnections;
            callbacks = new ArrayList<>(mCallbacks);
            listeners = new ArrayList<>(mConnectionListeners);
        }
        if (connectedService != null) {
            for (ServiceConnectedCallback callback : callbacks) {
                callback.connected(connectedService);
            }
        }
        for (IConnectionListener listener : listeners) {
            try {
                if (sessionChanged) {
                    listener.onMirrorLinkSessionChanged(established);
                }
                if (displaysChanged) {
                    listener.onRemoteDisplayConnectionChanged(remoteDisplayConnections);
                }
            } catch (RemoteException ignored) {
                // a listener whose process is gone is skipped
            }
        }
    }

    /** The local Common API service object handed to the callbacks. */
    private static class CommonAPIService extends Binder implements ICommonAPIService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
