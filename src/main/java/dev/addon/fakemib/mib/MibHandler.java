/*
 * Handler that runs fake MIB events on the looper it is given. Callers build messages through the
 * create methods and then send them. handleMessage then routes each message by its what code:
 * client states go to the MibService or the state bus, data objects go to the data bus, finish
 * disconnects, and restart restarts the asset ride. getMibService can block until a service
 * connection callback arrives.
 */
package dev.addon.fakemib.mib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.android.oneapp.lib.service.mib.MibServiceConnector;

import dev.addon.fakemib.task.AssetsRide;
import dev.addon.fakemib.task.MibCommon;

import java.util.concurrent.CountDownLatch;

public class MibHandler extends Handler
{
    private final Context mContext;

    private static final int MIB_STATE = 0;
    private static final int MIB_DATA = 1;
    private static final int MIB_FINISH = 2;
    /**
     * RESTART is -1 so that it cannot clash with the non-negative codes above.
     */
    private static final int RESTART = -1;

    public MibHandler(Context context, Looper looper)
    {
        super(looper);

        mContext = context;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MIB_STATE:
                // A null obj, or an obj that is not a ClientState, is silently dropped.
                if (msg.obj instanceof ClientState)
                {
                    ClientState state = (ClientState) msg.obj;
                    // Without an available service, others are notified through the state bus
                    MibService service = getMibService();
                    if (service != null)
                    {
                        switch (state.state)
                        {
                            case DISCOVERING:
                                service.discovering();
                                break;
                            case CONNECTED:
                                service.connected();
                                break;
                            case DISCONNECTED:
                                service.disconnected();
                                break;
                            case CONNECTION_UNSTABLE:
                                service.connectionUnstable();
                                break;
                            case CONNECTING:
                                service.connecting();
                                break;
                            // Any state other than the five listed is ignored while a service
                            // exists.
                            default:
                                break;
                        }
                    } else
                    {
                        // This runs only when getMibService returned null, that is when no service
                        // connected.
                        MibClientStateBus.getInstance().notify((ClientState) msg.obj);
                    }
                }
                break;

            case MIB_DATA:
                if (msg.obj != null && msg.obj instanceof DataObject)
                {
                    DataObject object = ((DataObject) msg.obj);
                    // The bus key is the object's concrete runtime class, not DataObject.
                    MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(object.getClass(), object));
                }
                break;

            case MIB_FINISH:
                MibCommon.disconnectImmediatelyMib();
                break;

            case RESTART:
                // Stop the running ride and start it again from the given asset
                AssetsRide.stopAssetsRide();
                if (msg.obj != null && msg.obj instanceof String)
                {
                    AssetsRide.startAssetsRide(0, (String) msg.obj, true);
                }
                break;
        }
    }

    public Message createStateMessage(ClientState state)
    {
        // obtainMessage takes a pooled Message whose target is this handler. The caller must still
        // send it, for example with sendToTarget.
        Message msg = obtainMessage(MIB_STATE);
        msg.obj = state;
        return msg;
    }

    public Message createDataMessage(DataObject data)
    {
        Message msg = obtainMessage(MIB_DATA);
        msg.obj = data;
        return msg;
    }

    public Message createFinishMessage()
    {
        return obtainMessage(MIB_FINISH);
    }

    /**
     * The vin string becomes the argument that RESTART passes to startAssetsRide.
     */
    public Message createRestartMessage(String vin)
    {
        Message msg = obtainMessage(RESTART);
        msg.obj = vin;
        return msg;
    }

    public boolean isMessages()
    {
        // FINISH messages are not counted, so this returns false when only a finish is queued.
        return hasMessages(MIB_STATE) || hasMessages(MIB_DATA) || hasMessages(RESTART);
    }

    /**
     * This method should be called only from the {@link MibHandler} thread to prevent dead lock.
     *
     * @return {@link MibService} instance or null if disconnected.
     */
    @Nullable
    private MibService getMibService()
    {
        // A one-element array lets the anonymous listener store its result, since captured locals
        // must be effectively final.
        final MibService[] mMibService = new MibService[]{App.getInstance().getMibService()};
        if (mMibService[0] == null) {
            // The count is 1, so the first connect or disconnect callback releases the wait.
            final CountDownLatch mSyncLock = new CountDownLatch(1);
            App.getInstance().registerServiceConnectorListener(new MibServiceConnector.ServiceChangedListener()
            {
                @Override
                public void onServiceConnected(MibService service)
                {
                    finish(service);
                }

                @Override
                public void onServiceDisconnected()
                {
                    finish(null);
                }

                void finish(@Nullable MibService service)
                {
                    mMibService[0] = service;
                    mSyncLock.countDown();
                    // Unregistering after the count-down keeps later callbacks from overwriting
                    // the result or firing again.
                    App.getInstance().unregisterServiceConnectorListener(this);
                }
            });

            try {
                // Waits with no timeout. If the thread is interrupted, the exception is swallowed
                // and the current slot value is returned, which may be null.
                mSyncLock.await();
            } catch (Exception ignore) {
            }
        }

        return mMibService[0];
    }
}
