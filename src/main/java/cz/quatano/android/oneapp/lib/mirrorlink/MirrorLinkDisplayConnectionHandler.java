/*
 * Watches the MirrorLink connection and starts MirrorLinkLaunchActivity when a remote display is
 * attached while the app is resumed and not already in car mode. enable hooks into the service
 * connection, and connected registers this object as the connection listener and keeps the
 * returned manager. Both connection and display-change events schedule the same check one second
 * later on the main thread. disable unregisters both and clears the manager, so a check still
 * pending afterwards finds no session and launches nothing.
 */
package cz.quatano.android.oneapp.lib.mirrorlink;

import android.os.Bundle;
import android.os.RemoteException;

import com.mirrorlink.ServiceConnectedCallback;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.ActivityWatcher;

public class MirrorLinkDisplayConnectionHandler extends IConnectionListener.Stub
        implements ServiceConnectedCallback {

    /**
     * Delay in milliseconds, passed to postDelayed before each display check.
     */
    private static final long DISPLAY_CHECK_DELAY = 1000;
    private final MirrorLinkApplication mMlContext;
    private final ActivityWatcher mActivityWatcher;

    private IConnectionManager mMLConnectionManager;

    public MirrorLinkDisplayConnectionHandler(MirrorLinkApplication mirrorLinkApplication,
            ActivityWatcher activityWatcher) {
        mMlContext = mirrorLinkApplication;
        mActivityWatcher = activityWatcher;
    }

    public void enable() {
        // If the service is already bound, connect at once; the callback registered below covers
        // connections that happen later.
        if (mMlContext.getService() != null) {
            connected(mMlContext.getService());
        }

        mMlContext.registerServiceConnectedCallback(this);
    }

    public void disable() {
        mMlContext.unregisterServiceConnectedCallback(this);
        mMlContext.unregisterConnectionManager(this, this);
        mMLConnectionManager = null;
    }

    @Override
    public void onAudioConnectionsChanged(Bundle arg0) throws RemoteException {
    }

    @Override
    public void onMirrorLinkSessionChanged(boolean arg0) throws RemoteException {
    }

    @Override
    public void onRemoteDisplayConnectionChanged(int arg0) throws RemoteException {
        // The passed value is ignored; the delayed check rereads the state from the manager
        // instead.
        ThreadUtils.getMainThreadHandler().postDelayed(this::checkDisplayConnection, DISPLAY_CHECK_DELAY);
    }

    @Override
    public void connected(ICommonAPIService arg0) {

        // The session and display checks read this manager; it stays null until this runs and
        // again after disable.
        mMLConnectionManager = mMlContext.registerConnectionManager(this, this);
        ThreadUtils.getMainThreadHandler().postDelayed(this::checkDisplayConnection, DISPLAY_CHECK_DELAY);
    }

    private boolean isMirrorLinkDisplayConnected() {
        try {
            // The session test runs first and is false for a null manager, so
            // getRemoteDisplayConnections is only called on a set manager; any non-zero result
            // counts as a display being attached.
            return isMirrorLinkConnected()
                    && (mMLConnectionManager.getRemoteDisplayConnections() != 0);
        } catch (RemoteException e) {
            // A failed remote call is treated as no display connected.
            return false;
        }
    }

    /**
     * @return <code>true</code> if the Mirrorlink communication is running.
     */
    private boolean isMirrorLinkConnected() {
        try {
            return mMLConnectionManager != null && mMLConnectionManager.isMirrorLinkSessionEstablished();
        } catch (RemoteException e) {
            return false;
        }
    }

    private void checkDisplayConnection() {
        if (mMlContext.isApplicationResumed() && isMirrorLinkDisplayConnected()
                && mActivityWatcher.getMode() != ActivityWatcher.ApplicationMode.CAR) {
            MirrorLinkLaunchActivity.launchMl(mMlContext.getApplicationContext());
        }
    }
}
