/*
 * Turns raw connection events into state callbacks for ExlapStateListeners and posts each callback
 * to the main thread through a Handler. A first disconnect is only timed, not reported. A
 * connecting event within 500 ms of that time is dropped, and so is a connected event when
 * connected was the last state sent, so a brief drop and reconnect can stay invisible to
 * listeners. lastSendState records what was last posted and stops a second disconnected callback
 * in a row, and postConnected resets the disconnect counter. An init status from the server is
 * forwarded to an InternalModuleEventListener under the same 500 ms rule.
 */
package cz.sellania.mibcm.internal.module.protocol;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cz.sellania.mibcm.internal.module.ExlapStateListener;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;

import java.util.List;

public class StateSenderManager implements IDebuggable {
    private final List<ExlapStateListener> exlapStateListeners;

    private enum ExlapState {
        CONNECTING,
        DISCONNECTED,
        CONNECTED
    }
    /**
     * Window in milliseconds after the first disconnect within which reconnect events are treated
     * as a brief interruption.
     */
    private final static long MICRO_RECONNECT_TIME_LIMIT = 500;
    private final Handler uiHandler;
    /**
     * Time of the first disconnect since the last postConnected. It is zero at start, so the
     * earliest events always fall outside the window.
     */
    private long disconnectedTime = 0;
    /**
     * Written on the calling thread when a callback is posted, not when listeners run; it is null
     * until the first post.
     */
    private ExlapState lastSendState;
    private InternalModuleEventListener internalModuleEventListener;
    private IDebugHandler debugHandler;

    @Override
    public void attachDebugHandler(IDebugHandler debugHandler) {
        this.debugHandler = debugHandler;
    }

    public void setInternalModuleEventListener(InternalModuleEventListener internalModuleEventListener) {
        this.internalModuleEventListener = internalModuleEventListener;
    }

    public StateSenderManager(List<ExlapStateListener> exlapStateListeners) {
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.exlapStateListeners = exlapStateListeners;
    }

    private int disconnectCount = 0;
    public void postConnecting() {
        handleDebug("real postConnecting");
        // For example, a first disconnect at 1000 ms and postConnecting at 1300 ms give 300, which
        // is not above 500, so nothing is posted. At 1800 ms the difference is 800, so
        // disconnected is posted first (unless it was already sent), followed by connecting.
        long connectionTime = System.currentTimeMillis() - disconnectedTime;
        if (connectionTime > MICRO_RECONNECT_TIME_LIMIT) {
            postDisconnectedDelayed();
            postConnectingDelayed();
        } else {
            handleDebug("SKIPPING  connecting  state. " + getCurrentTime());
        }
    }

    public void postConnected() {
        handleDebug("real  postConnected");
        long connectionTime = System.currentTimeMillis() - disconnectedTime;
        if (connectionTime > MICRO_RECONNECT_TIME_LIMIT) {
            postConnectedDelayed();
        } else {
            // Inside the window, connected is still posted when the last state sent was different,
            // for example after a second disconnect has posted disconnected.
            if (lastSendState != ExlapState.CONNECTED) {
                postConnectedDelayed();
            } else {
                handleDebug("SKIPPING  connected  state. " + getCurrentTime());
            }
        }
        // Resetting the count makes the next postDisconnected a first disconnect again, which
        // restarts the window.
        disconnectCount = 0;
    }

    public int getDisconnectCount() {
        return disconnectCount;
    }

    /**
     * The first disconnect after a connection only stores its time. From the second call on,
     * disconnected is posted, and only once until another state is sent.
     */
    public void postDisconnected() {
        handleDebug("real  postDisconnected");
        disconnectCount++;
        if (disconnectCount == 1) {
            disconnectedTime = System.currentTimeMillis();
            handleDebug("trying to send disconnected state. " + disconnectedTime);
        } else {
            postDisconnectedDelayed();
        }
    }

    private void postConnectingDelayed() {
        // Listeners run on the main looper, and the list is read when the Runnable runs, not when
        // it is posted.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for ( ExlapStateListener listener : exlapStateListeners) {
                    listener.connecting();
                }
            }
        });
        lastSendState = ExlapState.CONNECTING;
        handleDebug("(1) posting connecting  state. " + getCurrentTime());
    }
    private int initCount = 0;
    public void postDisconnectedDelayed() {
        if (lastSendState != ExlapState.DISCONNECTED) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for ( ExlapStateListener listener : exlapStateListeners) {
                    listener.disconnected();
                }
            }
        });
        handleDebug("(3) posting disconnected state. " + getCurrentTime());
        }
        // Set even when nothing was posted, which is what suppresses a repeated disconnected
        // callback.
        lastSendState = ExlapState.DISCONNECTED;
    }

    private void postConnectedDelayed() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for ( ExlapStateListener listener : exlapStateListeners) {
                    listener.connected();
                }
            }
        });
        lastSendState = ExlapState.CONNECTED;
        handleDebug("(2) posting connected state. " + getCurrentTime());
    }

    public void serverSentInitStatus() {
        long connectionTime = System.currentTimeMillis() - disconnectedTime;
        // An init status within 500 ms of the first disconnect is not forwarded. Otherwise the
        // listener is called on the main thread, if it has been set by the time the Runnable runs.
        if (connectionTime > MICRO_RECONNECT_TIME_LIMIT) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalModuleEventListener != null) internalModuleEventListener.onStatusInitReceived();
                }
            });
        }
        handleDebug("Real init status count: " + (initCount++) + " " + getCurrentTime());
    }

    private String getCurrentTime() {
        return "Sending time: " + String.valueOf(System.currentTimeMillis());
    }

    private void handleDebug(String message) {
        // Output goes to both the debug handler and Logcat, and to neither while no handler is
        // attached.
        if (debugHandler != null) {
            debugHandler.onHandleDebug(message);
            Log.d(getClass().getSimpleName(), message);
        }
    }

    public final void postConnectionUnstable() {
        // Posted every time, without checking or changing lastSendState.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for ( ExlapStateListener listener : exlapStateListeners) {
                    listener.connectionUnstable();
                }
            }
        });
    }
}
