/*
 * Shows figures for the ride that has no end time yet and refreshes them whenever ride or car
 * content changes. While the card is attached, a content observer on a shared background looper
 * runs reload(). reload() reads the open ride, then the matching car row to learn whether output
 * power is reported, and posts both results to updateUi() on the UI thread. Detaching unregisters
 * the observer, and while the card is disabled updateUi() shows the plain title instead of the
 * value table.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TableLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.AppCardBase;

/**
 * FrontApp card which displays the data of the currently running ride.
 *
 */
public class CarDriveCard extends AppCardBase {

    /**
     * Registered only between attach and detach, so no queries run while the card is off screen.
     */
    private final ContentObserver mObserver;

    private TextView mTitle;
    private TableLayout mTable;
    private TextView mCost;
    private TextView mSpeed;
    private TextView mPower;
    private TextView mPowerTitle;

    private static HandlerThread sObserverThread;

    /**
     * One looper thread serves every card instance and is started on first use. The method is
     * synchronized so that two cards built at once on different threads cannot each start a
     * thread.
     */
    private static synchronized Looper getObserverLooper() {
        if (sObserverThread == null) {
            sObserverThread = new HandlerThread(CarDriveCard.class.getName());
            sObserverThread.start();
        }
        return sObserverThread.getLooper();
    }

    public CarDriveCard(Context context) {
        super(context);

        // The observer's callbacks run on a background thread shared by all cards, so reload() queries
        // the content resolver off the UI thread and hands results to the UI thread with post().
        mObserver = new ContentObserver(new Handler(getObserverLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                reload();
            }

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }
        };

        mBadge.setVisibility(GONE);
        mIcon.setImageResource(R.drawable.ic_current_drive);
        inflate(getContext(), R.layout.drive_app_card_content, mContent);
        mTitle = (TextView) findViewById(R.id.text);
        mTitle.setText(R.string.drive_drive_logging);
        mTable = (TableLayout) findViewById(R.id.data_table);
        mCost = (TextView) findViewById(R.id.cost_value);
        mSpeed = (TextView) findViewById(R.id.speed_value);
        mPower = (TextView) findViewById(R.id.power_value);
        mPowerTitle = (TextView) findViewById(R.id.power_title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both URIs are watched with descendants included, so a change to any ride or car row
        // triggers a reload.
        getContext().getContentResolver()
                .registerContentObserver(RideEntry.CONTENT_URI, true, mObserver);
        getContext().getContentResolver()
                .registerContentObserver(CarEntity.CONTENT_URI, true, mObserver);
        // Forces one load right after attaching. dispatchChange delivers onChange through the
        // observer's handler, so even this first query runs on the background looper and not on
        // the UI thread.
        mObserver.dispatchChange(true, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getContext().getContentResolver()
                .unregisterContentObserver(mObserver);
    }

    /**
     * Runs on the observer thread and uses only the first ride whose end_time is null. If there is
     * no such row, the cursor is null, or the card has detached meanwhile, nothing is posted and
     * the card keeps what it showed last.
     */
    private void reload() {
        Cursor rideCursor = Application.getInstance().getContentResolver()
                .query(RideEntry.CONTENT_URI, null, "end_time IS NULL", null, null);

        if (rideCursor != null && isAttachedToWindow() && rideCursor.moveToFirst()) {
            RideEntry rideEntry = new RideEntry(rideCursor);
            boolean outputPowerAvailable = isOutputPowerAvailable(rideEntry.mVin);

            // Both values are computed here and captured by the lambda, so updateUi() touches
            // views on the UI thread without querying.
            post(() -> updateUi(rideEntry, outputPowerAvailable));
        }

        CursorUtils.closeCursor(rideCursor);
    }

    /**
     * Returns false when no car row matches this VIN, the query returns no cursor, or the card is
     * no longer attached; the card then shows efficiency instead of power.
     */
    private boolean isOutputPowerAvailable(String vin) {
        Cursor carCursor = Application.getInstance().getContentResolver()
                .query(CarEntity.CONTENT_URI, null, "vin = ?", new String[]{vin}, null);
        boolean outputPowerAvailable = false;

        if (carCursor != null && isAttachedToWindow() && carCursor.moveToFirst()) {
            CarEntity carEntity = new CarEntity(carCursor);
             outputPowerAvailable = carEntity.outputPowerAvailable;
        }

        CursorUtils.closeCursor(carCursor);
        return outputPowerAvailable;
    }

    /**
     * rideEntry is null only when called from setEnabled(false). That case and a disabled card
     * both hide the table and show the title.
     */
    private void updateUi(@Nullable RideEntry rideEntry, boolean isOutputPowerAvailable) {
        if (rideEntry != null && isEnabled()) {
            mTable.setVisibility(VISIBLE);
            mTitle.setVisibility(GONE);

            double exchangeRate = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();
            Application instance = Application.getInstance();
            // The primary and secondary costs are summed and formatted with the currency
            // coefficient from the app settings; element 2 of the returned array is the text
            // shown.
            mCost.setText(instance.getCurrency().format(instance.getApplicationContext(), rideEntry.mDriveCostPrimary + rideEntry.mDriveCostSecondary, exchangeRate)[2]);
            // The stored average speed is multiplied by 1000 and passed to the formatter as a
            // SpeedUnit.mps value, which converts it to the user's units.
            mSpeed.setText(SpeedUnit.format(instance.getApplicationContext(), rideEntry.mAvrgVehicleSpeed * 1000, SpeedUnit.mps,
                    instance.getUnits())[2]);

            if (isOutputPowerAvailable) {
                mPowerTitle.setText(R.string.drive_avg_power);
                mPower.setText(TextUtils.concat(DataFormatUtils.formatDoubleZeroDecimal(CurrentOutputPower.convertToHp(rideEntry.mAvgOutputPower)), " ",
                        instance.getString(R.string.unit_output_power_hp)));
            } else {
                mPowerTitle.setText(R.string.drive_avg_efficiency);
                mPower.setText(DataFormatUtils.formatPercents(rideEntry.mAvrgEcoHMI));
            }

        } else {
            mTable.setVisibility(GONE);
            mTitle.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling resets the view at once. Enabling shows nothing new until the observer next
        // runs reload().
        if (!enabled) {
            updateUi(null, false);
        }
    }
}
