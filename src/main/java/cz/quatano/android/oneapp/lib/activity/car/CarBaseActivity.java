package cz.quatano.android.oneapp.lib.activity.car;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mirrorlink.ServiceConnectedCallback;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.android.commonapi.IContextListener;
import com.mirrorlink.android.commonapi.IContextManager;
import com.mirrorlink.android.commonapi.IDeviceStatusListener;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;
import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.quatano.android.oneapp.lib.fragment.car.CarHomeFragment;

import java.util.HashSet;

/**
 * Base {@link android.app.Activity} class for car screens that hides system bars, keeps the screen on and listens
 * to MirrorLink events.
 */
public abstract class CarBaseActivity extends BaseActivity implements View.OnSystemUiVisibilityChangeListener,
        ServiceConnectedCallback {

    /**
     * Auto hide delay for {@link #mRecursiveHideSystemUiRunnable}.
     */
    private static final long SYSTEM_BARS_AUTO_HIDE_DELAY_MS = 3000L;
    /**
     * A set, so adding the same listener twice still notifies it only once. It is only iterated on
     * the main thread, inside onMlDisplayChanged.
     */
    private final HashSet<MlDisplayChangeListener> mDisplayChangeListeners = new HashSet<>();

    // Main components
    /**
     * Handler to the main thread.
     */
    protected Handler mMainThreadHandler;
    /**
     * The three managers are non-null only between connected() and stopMlListening(). Every use
     * checks for null or catches the failure.
     */
    private IConnectionManager mMLConnectionManager;
    private IContextManager mMLContextManager;
    private IDeviceStatusManager mMLDeviceStatusManager;
    private MirrorLinkApplicationContext mMLApplicationContext;

    /** Auto hide system-bar runnable. */
    private final Runnable mRecursiveHideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself first leaves at most one pending copy, even after several
            // postDelayed calls from onSystemUiVisibilityChange. It reposts itself, so the bars
            // are hidden again every 3 s until a non-visible state removes it.
            mMainThreadHandler.removeCallbacks(this);
            mMainThreadHandler.postDelayed(this, SYSTEM_BARS_AUTO_HIDE_DELAY_MS);
            hideSystemBars(getWindow());
        }
    };

    /** Mirrorlink listeners of connection changes. */
    private final IConnectionListener mMLConnectionListener = new IConnectionListener.Stub() {

        @Override
        public void onMirrorLinkSessionChanged(boolean bb)
                throws RemoteException {
            // onMlChanged runs on whatever thread delivers this callback, not necessarily the main
            // thread.
            onMlChanged();
        }

        @Override
        public void onAudioConnectionsChanged(Bundle arg0)
                throws RemoteException {
        }

        @Override
        public void onRemoteDisplayConnectionChanged(int amount)
                throws RemoteException {
            // Safe to call from any thread, because onMlDisplayChanged posts its work to the main
            // thread.
            onMlDisplayChanged();
        }
    };

    /** Mirrorlink listener of context changes. */
    private IContextListener mMLContextListener = new IContextListener.Stub() {

        @Override
        public void onAudioBlocked(int arg0)
                throws RemoteException {
        }

        @Override
        public void onAudioUnblocked()
                throws RemoteException {
        }

        @Override
        public void onFramebufferBlocked(int arg0, Bundle arg1)
                throws RemoteException {
        }

        @Override
        public void onFramebufferUnblocked()
                throws RemoteException {
        }
    };

    /** Mirrorlink listener of device status changes. */
    private IDeviceStatusListener mMLStatusListener = new IDeviceStatusListener.Stub() {

        @Override
        public void onMicrophoneStatusChanged(boolean arg0)
                throws RemoteException {
        }

        @Override
        public void onNightModeChanged(boolean arg0)
                throws RemoteException {
        }

        @Override
        public void onDriveModeChange(boolean arg0)
                throws RemoteException {
        }
    };

    /**
     * Auto-hide system activities, navigation bar, soft-keys etc.
     *
     * @param win
     *         {@link Window} whose system UI should be hidden
     */
    public static void hideSystemBars(Window win) {
        if (win != null) {
            int systemUiVisibility;
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19. Older levels get the same
            // flags without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                     | View.SYSTEM_UI_FLAG_FULLSCREEN
                                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                     | View.SYSTEM_UI_FLAG_FULLSCREEN
                                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            // Replaces all current system UI visibility flags rather than adding to them.
            win.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * Hides system bars, keeps the screen on and starts listening to MirrorLink.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() != null) {
            hideSystemBars(getWindow());
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Must exist before startMlListening(), because connected() posts to this handler and may
        // run right away.
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        // Requires the Application to be a MirrorLinkApplicationContext; any other Application
        // type throws ClassCastException here.
        mMLApplicationContext = (MirrorLinkApplicationContext) getApplicationContext();
        startMlListening();

        super.onCreate(savedInstanceState);
    }

    /**
     * Clears the keep-screen-on flag and stops listening to MirrorLink.
     */
    @Override
    protected void onDestroy() {
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        stopMlListening();
        super.onDestroy();
    }

    /**
     * Listens to MirrorLink connections events.
     */
    private void startMlListening() {
        // If the service is already bound, connect now. The registered callback covers a
        // connection made later.
        if (mMLApplicationContext.getService() != null) {
            connected(mMLApplicationContext.getService());
        }
        mMLApplicationContext.registerServiceConnectedCallback(this);
    }

    /**
     * Stops listening to MirrorLink connections events.
     */
    private void stopMlListening() {
        // The callback is unregistered first so connected() cannot register the managers again
        // after they are cleared below.
        mMLApplicationContext.unregisterServiceConnectedCallback(this);
        mMLApplicationContext.unregisterConnectionManager(this, mMLConnectionListener);
        mMLConnectionManager = null;
        mMLApplicationContext.unregisterContextManager(this, mMLContextListener);
        mMLContextManager = null;
        mMLApplicationContext.unregisterDeviceStatusManager(this, mMLStatusListener);
        mMLDeviceStatusManager = null;

        // stop all callback from execution
        mMainThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @return {@code true} if the application is currently displayed on the IVI system
     */
    public boolean isMirrorLinkDisplayConnected() {
        try {
            // Any non-zero display count counts as connected. Any failure, including a remote
            // exception, reports false.
            return isMirrorLinkConnected() && mMLConnectionManager.getRemoteDisplayConnections() != 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * @return {@code true} if the application is currently connected to MirrorLink server
     * @see IConnectionManager#isMirrorLinkSessionEstablished()
     */
    public boolean isMirrorLinkConnected() {
        try {
            // A null manager means there is no connection yet, or the activity is being destroyed.
            return mMLConnectionManager != null && mMLConnectionManager.isMirrorLinkSessionEstablished();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Connects or disconnects audio input for MirrorLink.
     *
     * @param on
     *         {@code true} to open the audio connection
     * @see #setMirrorLinkAudioInformation(boolean, int[])
     */
    public void enableMirrorlinkMic(boolean on) {
        // Does nothing without a session or device status manager. Failures are only logged.
        if (isMirrorLinkConnected() && mMLDeviceStatusManager != null) {
            try {
                mMLDeviceStatusManager.setMicrophoneOpen(on, on);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Set information for audio context through IContextManager.
     *
     * @param open
     *         If the user opens audio channel or not
     * @param streams
     *         audio streams of this channel
     */
    public void setMirrorLinkAudioInformation(boolean open, int[] streams) {
        // Does nothing without a session or context manager. Failures are only logged.
        if (isMirrorLinkConnected() && mMLContextManager != null) {
            try {
                mMLContextManager.setAudioContextInformation(open, streams, true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again as soon as focus returns, without waiting for the auto-hide delay.
        if (hasFocus) {
            hideSystemBars(getWindow());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // 0 means no flags are set, i.e. the system bars are showing.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            // when system bars are visible, schedule a callback
            // for hiding them again after a short delay
            mMainThreadHandler.postDelayed(mRecursiveHideSystemUiRunnable, SYSTEM_BARS_AUTO_HIDE_DELAY_MS);
        } else {
            // lets not wait for the delayed task to get hidden
            mMainThreadHandler.removeCallbacks(mRecursiveHideSystemUiRunnable);
        }
    }

    @Override
    public void connected(ICommonAPIService service) {
        // Each manager is registered with this activity's listener; stopMlListening unregisters
        // all three and clears the fields.
        mMLConnectionManager = mMLApplicationContext.registerConnectionManager(this, mMLConnectionListener);
        mMLContextManager = mMLApplicationContext.registerContextManager(this, mMLContextListener);
        mMLDeviceStatusManager = mMLApplicationContext.registerDeviceStatusManager(this, mMLStatusListener);

        // The delayed initial notification is dropped if the activity is destroyed first, because
        // stopMlListening removes all pending handler messages.
        mMainThreadHandler.postDelayed(() -> {
            onMlChanged();
            onMlDisplayChanged();
        }, 500);
    }

    /**
     * Notifies the current {@link CarHomeFragment} and registered listeners about the remote display connection
     * state on the main thread.
     */
    protected void onMlDisplayChanged() {
        // Posted so the fragment and the listeners are always notified on the main thread,
        // whichever thread reports the change.
        mMainThreadHandler.post(() -> {
            boolean connected = isMirrorLinkDisplayConnected();

            // handle activity and its corresponding fragment
            Fragment activityFragment = getSupportFragmentManager()
                                                .findFragmentById(R.id.car_content_container);
            // Only a resumed CarHomeFragment is told. A fragment that is not resumed misses this
            // update and has to query isMirrorLinkDisplayConnected() itself.
            if (activityFragment != null
                && activityFragment instanceof CarHomeFragment
                && activityFragment.isResumed()) {
                CarHomeFragment carApplicationFragment = (CarHomeFragment) activityFragment;
                carApplicationFragment.onRemoteDisplayConnectionChanged(connected);
            }

            // notify registered listeners
            for (MlDisplayChangeListener listener : mDisplayChangeListeners) {
                listener.onRemoteDisplayConnectionChanged(connected);
            }
        });
    }

    /**
     * Called when the MirrorLink session state changes.
     */
    protected void onMlChanged() {
    }

    /**
     * Not synchronized. Call from the main thread, where the set is iterated.
     */
    public void addMlDisplayChangeListener(MlDisplayChangeListener listener) {
        mDisplayChangeListeners.add(listener);
    }

    public void removeMlDisplayChangeListener(MlDisplayChangeListener listener) {
        mDisplayChangeListeners.remove(listener);
    }

    /**
     * Listener of MirrorLink remote display connection changes.
     */
    public interface MlDisplayChangeListener {
        /**
         * Always invoked on the main thread.
         */
        void onRemoteDisplayConnectionChanged(boolean connected);
    }
}
