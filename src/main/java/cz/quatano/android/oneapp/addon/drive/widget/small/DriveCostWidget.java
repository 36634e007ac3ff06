/*
 * Small widget that shows the cost of the ride with no end time yet, summing its primary and
 * secondary cost and formatting the sum in the app currency with the configured coefficient.
 * Loading runs on a dedicated HandlerThread through the ContentObserver. When a row is found, its
 * cursor stays open with the observer registered, so data changes reload it; when no row exists,
 * mSelfObserve retries after 5 seconds. Client connection states decide whether to load or to show
 * zero with the currency symbol, and view updates are posted to the view's thread.
 */
package cz.quatano.android.oneapp.addon.drive.widget.small;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.WorkerThread;
import android.text.Spanned;
import android.text.SpannedString;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

public class DriveCostWidget extends BaseSmallWidget2 implements ClientStateListener {

    /**
     * Its Handler runs on the thread created below, so onChange, and loadData with it, executes
     * off the main thread.
     */
    private final ContentObserver mObserver;
    private final Runnable mSelfObserve;
    /**
     * The cursor that currently carries the observer registration; it is closed before being
     * replaced and when the widget becomes invisible.
     */
    private Cursor mCursor;

    public DriveCostWidget(Context context, AddonWidgetHost host, int widgetId, boolean preview) {
        super(context, host, widgetId, preview);

        // Create new observer
        HandlerThread observerThread = new HandlerThread(DriveCostWidget.this.getClass().getName());
        // The thread must be started before getLooper returns a looper for the Handler.
        observerThread.start();
        mObserver = new ContentObserver(new Handler(observerThread.getLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadData();
            }
        };
        // Dispatches a change to the observer so loadData runs on its thread; it serves both for
        // the first load and for the delayed retry posted from loadData.
        mSelfObserve = () -> mObserver.dispatchChange(true, null);
    }

    @Override
    protected void onBecomeVisible(boolean visible) {
        if (visible) {
            // With the flag set, a CONNECTED state is fed in, which dispatches a load through the
            // observer, and a fixed amount of 64.0 is formatted and shown directly.
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            Application application = Application.getInstance();
            double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();
            Spanned[] formatted = application.getCurrency().format(application.getApplicationContext(), 64.0, currencyCoefficient);
            setValue(formatted[0].toString());
            setUnit(formatted[1].toString(), application.getCurrency().symbolFirst);
        } else {
            // Starts the first load right away on the observer thread.
            mSelfObserve.run();

            // Ensure that we are notified when the client state changes
            MibClient mibDataClient = Application.getInstance().getMibDataClient();
            if (mibDataClient != null)
                mibDataClient.addClientStateListener(this);
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // Undoes what loading set up: the held cursor, any pending 5 s retry and the client state
        // listener.
        CursorUtils.closeCursor(mCursor);
        removeCallbacks(mSelfObserve);
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null)
            mibDataClient.releaseClientStateListener(this);
    }


    public void setValue(String value) {
        setValue(SpannedString.valueOf(value));
    }

    public void setUnit(String value, boolean before) {
        setCaption(SpannedString.valueOf(value));
    }

    // -------------------------------------------------------------------------------------------
    // Private
    // -------------------------------------------------------------------------------------------

    @WorkerThread
    private void loadData() {
        Application app = Application.getInstance();
        // Only unfinished rides match end_time IS NULL, and only the first row is read.
        Cursor cursor = app.getContentResolver().query(RideEntry.CONTENT_URI, new String[]{
                        "drive_cost_primary",
                        "drive_cost_secondary"
                },
                "end_time IS NULL", null, null);

        // Each load queries again, so the previous cursor is closed before a new one may take its
        // place.
        CursorUtils.closeCursor(mCursor);
        double currentCost = 0;

        // If data were found
        if (cursor != null && cursor.moveToFirst()) {
            double pricePrimary = CursorUtils.getDouble(cursor, "drive_cost_primary", 0d);
            double priceSecondary = CursorUtils.getDouble(cursor, "drive_cost_secondary", 0d);
            // For example, 120.5 + 30.0 gives 150.5 before formatting.
            currentCost = pricePrimary + priceSecondary;
            // The cursor is kept open so that a change to the queried data calls onChange and
            // reloads.
            cursor.registerContentObserver(mObserver);
            mCursor = cursor;
        }
        // No data, try it later
        else {
            CursorUtils.closeCursor(cursor);
            // With no unfinished ride yet, zero is shown and the load is retried in 5000 ms
            // through mSelfObserve.
            postDelayed(mSelfObserve, 5000);
        }

        double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();
        Currency iCurrency = app.getCurrency();

        // Element 0 is used as the value and element 1 as the unit.
        Spanned[] formattedData = iCurrency.format(app, currentCost, currencyCoefficient);

        // This method runs on the observer thread, so view updates are posted to the view's own
        // thread.
        post(() -> {
            setValue(formattedData[0].toString());
            setUnit(formattedData[1].toString(), iCurrency.symbolFirst);
        });
    }

    @Override
    public void onStateChanged(ClientState clientState) {

        // Listener callbacks may arrive on any thread, so the switch is handed to the main thread.
        ThreadUtils.runOnMainThread(() -> {

            switch (clientState.state) {
                // Connected, load some data
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    // A live or unstable connection triggers a reload on the observer thread.
                    mObserver.dispatchChange(true, null);
                    break;
                case CONNECTING:
                case DISCONNECTED:
                case DISCOVERING:
                    // Other states show 0 with the currency symbol resource instead of querying.
                    post(() -> {
                        Currency symbolResId = Application.getInstance().getCurrency();
                        setValue("0");
                        setUnit(getResources().getString(symbolResId.symbol), symbolResId.symbolFirst);
                    });
                    break;
            }

        }, null);
    }
}
