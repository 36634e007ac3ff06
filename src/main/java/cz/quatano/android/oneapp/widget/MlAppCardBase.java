package cz.quatano.android.oneapp.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.mirrorlink.ServiceConnectedCallback;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

/**
 * A more "advanced" base {@link AppCardBase} to add ability to handle mirrorlink connection (display) changed
 */
public class MlAppCardBase extends AppCardBase implements ServiceConnectedCallback {

    /**
     * App context
     */
    private final MirrorLinkApplicationContext mMLApplicationContext;

    /**
     * Handler operating on main thread
     */
    private final Handler mMainThreadHandler;

    /**
     * MirrorLink connection manager
     */
    private IConnectionManager mMLConnectionManager;

    /**
     * MirrorLink connection listener
     */
    private final IConnectionListener mMLConnectionListener = new IConnectionListener.Stub() {
        @Override
        public void onMirrorLinkSessionChanged(final boolean state)
                throws RemoteException {
            // Binder callbacks do not arrive on the main thread, and subclasses update views in
            // onMlDisplayChanged, so it is posted there. The state argument is dropped; subclasses
            // re-read it through isMirrorLinkDisplayConnected.
            ThreadUtils.runOnMainThread(MlAppCardBase.this::onMlDisplayChanged, null);
        }

        @Override
        public void onAudioConnectionsChanged(final Bundle connectedAudioRequests)
                throws RemoteException {
            // Not interested
        }

        @Override
        public void onRemoteDisplayConnectionChanged(final int state)
                throws RemoteException {
            // A display change and a session change trigger the same hook.
            ThreadUtils.runOnMainThread(MlAppCardBase.this::onMlDisplayChanged, null);
        }
    };

    /**
     * Ctor.
     *
     * @param context Context
     */
    public MlAppCardBase(final Context context) {
        super(context);

        // The application context must be a MirrorLinkApplicationContext, otherwise this cast
        // throws at construction.
        mMLApplicationContext = (MirrorLinkApplicationContext) context.getApplicationContext();

        // get main thread handler
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // is ML service already running?
        if (mMLApplicationContext.getService() != null) {
            // Covers a service bound before this card was attached, so the card gets a connection
            // manager without waiting for the callback.
            connected(mMLApplicationContext.getService());
        }

        // Start listening for ML connection
        mMLApplicationContext.registerServiceConnectedCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // stop listening
        mMLApplicationContext.unregisterServiceConnectedCallback(this);
        // The listener is removed and the manager dropped, so isMirrorLinkDisplayConnected returns
        // false once detached.
        mMLApplicationContext.unregisterConnectionManager(this, mMLConnectionListener);
        mMLConnectionManager = null;

        // drop pending callbacks
        mMainThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Can run both from onAttachedToWindow and from the application context; each call registers
     * the listener again and posts another notification, 500 ms later.
     */
    @Override
    public void connected(final ICommonAPIService commonAPIService) {
        // get Connection Manager
        mMLConnectionManager = mMLApplicationContext.registerConnectionManager(
                MlAppCardBase.this, mMLConnectionListener);

        // Notify about the display state after a short delay
        mMainThreadHandler.postDelayed(this::onMlDisplayChanged, 500);
    }

    /**
     * Universal method to check if app is connected to IVI using active display
     *
     * @return App is connected via Active display
     */
    protected boolean isMirrorLinkDisplayConnected() {
        // Connected means an established session and a nonzero remote display value; any
        // exception, including RemoteException, counts as not connected.
        try {
            return mMLConnectionManager != null
                    && mMLConnectionManager.isMirrorLinkSessionEstablished()
                    && mMLConnectionManager.getRemoteDisplayConnections() != 0;
        } catch (Throwable ignore) {
            // Not interested
        }
        return false;
    }

    /**
     * Method called when ML display (state) changed - extend
     */
    protected void onMlDisplayChanged() {
        // extend if needed
    }
}
