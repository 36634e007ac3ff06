/*
 * Small widget that shows efficiency as a whole percentage under a fixed efficiency caption. It
 * binds to EfficiencyWidgetService, registers itself with the returned binder, and turns the last
 * (time, value) pair of each pushed list into a percentage. Client state changes only trigger a
 * redraw. Binding and listener registration happen in onBecomeVisible and are undone in
 * onBecomeInvisible outside preview mode.
 */
package cz.quatano.android.oneapp.addon.drive.widget.small;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.service.EfficiencyWidgetService;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

import java.util.ArrayList;
import java.util.List;

public class EfficiencySmallWidget extends BaseSmallWidget2 implements EfficiencyWidgetService.OnEfficiencyChangeListener, ClientStateListener {

    /**
     * Null until the service connects and again after it disconnects, so each use checks it first.
     */
    @Nullable
    private EfficiencyWidgetService.EfficiencyWidgetBinder mServiceBinder;
    private final ServiceConnection mConnection;

    public EfficiencySmallWidget(Context context, AddonWidgetHost host, int widgetId, boolean preview) {
        super(context, host, widgetId, preview);

        ClientState lastClientState = Application.getInstance().getMibDataClient().getLastClientState();
        // Applies the current client state once at construction; here that only posts an
        // invalidate.
        onStateChanged(lastClientState);
        // Create connection to service
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service's IBinder is cast to its own binder type; registering on it makes
                // the service call onEfficiencyChange.
                mServiceBinder = (EfficiencyWidgetService.EfficiencyWidgetBinder) service;
                if (mServiceBinder != null)
                    mServiceBinder.addListener(EfficiencySmallWidget.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The listener is removed before the reference is dropped.
                if (mServiceBinder != null)
                    mServiceBinder.removeListener(EfficiencySmallWidget.this);
                mServiceBinder = null;
            }
        };
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, boolean isPreview) {
        super.createView(inflater, parent, isPreview);
        // The caption stays fixed; only the value changes with efficiency updates.
        setCaption(SpannedString.valueOf(getResources().getString(R.string.drive_widget_small_efficiency)));
    }


    @Override
    protected void onBecomeVisible(boolean isVisible) {
        if (isVisible) {
            // Fake
            ArrayList<Pair<Long, Float>> fakeList = new ArrayList<>();
            fakeList.add(new Pair<>(System.currentTimeMillis(), 0.83f));
            // The sample 0.83 displays as 83 percent without any service.
            onEfficiencyChange(fakeList);

        } else {
            // BIND_AUTO_CREATE starts the service if needed; the binding is made on the App
            // instance, the same one used to unbind.
            Intent intent = new Intent(getContext(), EfficiencyWidgetService.class);
            App lib = App.getInstance();
            if (lib != null)
                lib.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            Application app = Application.getInstance();
            if (app != null && app.getMibDataClient() != null) {
                app.getMibDataClient().addClientStateListener(this);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // Nothing is unbound or unregistered in preview mode.
        if (!isPreviewMode()) {
            // Unregister some listeners
            if (mServiceBinder != null)
                mServiceBinder.removeListener(this);
            App lib = App.getInstance();
            if (lib != null)
                lib.unbindService(mConnection);

            Application app = Application.getInstance();
            if (app != null && app.getMibDataClient() != null) {
                app.getMibDataClient().releaseClientStateListener(this);
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // Overriding
    // -------------------------------------------------------------------------------------------

    @Override
    public void onStateChanged(ClientState clientState) {
        // postInvalidate may be called from any thread; no data is reloaded here.
        postInvalidate();
    }

    @Override
    public void onEfficiencyChange(List<Pair<Long, Float>> newState) {
        Pair<Long, Float> instantEfficiency;
        int conversion = 0;
        // The last pair is taken as the current value; an empty list or a null value shows 0.
        if (!newState.isEmpty()
                && (instantEfficiency = newState.get(newState.size() - 1)).second != null) {
            // For example, 0.837 becomes 83.7, which rounds to 84.
            conversion = Math.round(instantEfficiency.second * 100);
        }
        setValue(SpannedString.valueOf(DataFormatUtils.formatPercents(conversion)));
    }
}
