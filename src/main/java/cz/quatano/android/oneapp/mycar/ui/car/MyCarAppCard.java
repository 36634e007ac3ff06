/*
 * Shows the health of the current car on a card. After attach, each VehicleID update stores the
 * VIN and fires the content observer. On a shared worker looper the observer runs reload, which
 * queries the car row and its problem rows, registers the observer on both cursors so provider
 * changes reload again, and posts the results to the main thread for updateUi. mAttached and the
 * two cursor fields are guarded by this object's lock. mCar and mEntities are written only inside
 * the posted runnable.
 */
package cz.quatano.android.oneapp.mycar.ui.car;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;
import cz.quatano.android.oneapp.widget.AppCardBase;

import java.util.ArrayList;
import java.util.List;

public class MyCarAppCard extends AppCardBase implements DataListener<VehicleID> {

    private final ContentObserver mObserver;
    private Cursor mCarEntityCursor;
    private Cursor mCarVehicleEntityCursor;
    /**
     * Read by reload under the same lock to decide whether the freshly opened cursors are kept or
     * closed.
     */
    private boolean mAttached;
    private CarEntity mCar;
    private String mVin;
    private TextView mTitle;
    private TextView mSubText;
    /**
     * Warnings that have both an ID and a dynamic value. They are replaced as a whole on the main
     * thread after each reload.
     */
    private final List<CarVehicleState.Entry> mEntities = new ArrayList<>();

    private static HandlerThread sWorkerThread;

    /**
     * The thread is created once on first use and never quit. The method is synchronized so that
     * cards built at the same time still share a single thread.
     */
    private static synchronized Looper getWorkerLooper() {
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread(MyCarAppCard.class.getName());
            sWorkerThread.start();
        }
        return sWorkerThread.getLooper();
    }

    public MyCarAppCard(Context context) {
        super(context);

        // All cards share one looper thread, so onChange and the provider queries in reload
        // never run on the main thread.
        mObserver = new ContentObserver(new Handler(getWorkerLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                reload();
            }

            @Override
            public boolean deliverSelfNotifications() {
                // Accepts change notifications flagged as self changes, not only changes from
                // other sources.
                return true;
            }
        };

        // The card starts in the neutral state: no badge, the generic title, and an empty second
        // line until updateUi hides it.
        mBadge.setVisibility(GONE);
        mIcon.setImageResource(R.drawable.ic_vehicle_status);
        inflate(getContext(), R.layout.car_app_card_content_two_lines, mContent);
        mTitle = findViewById(R.id.text);
        mTitle.setText(R.string.mycar);
        mSubText = findViewById(R.id.text2);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            // This is set before the listener is added, so a reload triggered by the first update
            // keeps its cursors.
            mAttached = true;
        }
        Application.getInstance().getMibDataClient().addDataListener(this, VehicleID.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is released before the cursors are closed, so no new VIN arrives while they
        // are being cleared.
        Application.getInstance().getMibDataClient().releaseDataListener(this);

        // close cursors
        synchronized (this) {
            // A reload still running on the worker will see false and close the cursors it has
            // just opened.
            mAttached = false;
            CursorUtils.closeCursor(mCarEntityCursor);
            CursorUtils.closeCursor(mCarVehicleEntityCursor);
            mCarEntityCursor = null;
            mCarVehicleEntityCursor = null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both directions refresh here, because updateUi shows the neutral state whenever the
        // card is disabled and the car's health when it is enabled.
        updateUi();
    }

    @Override
    public void onDataUpdate(@NonNull VehicleID dataObject) {
        // mVin is written on the data callback thread and read on the worker thread.
        mVin = dataObject.getId();
        // dispatchChange hands onChange to the worker handler, so the queries never run on the
        // calling thread.
        mObserver.dispatchChange(true, null);

    }

    /**
     * Runs on the observer's background thread.
     */
    private void reload() {
        // The VIN is read once so that both queries filter by the same value, even if an update
        // arrives in the middle.
        String vin = mVin;

        CarEntity car = null;
        Cursor carEntityCursor = null;
        Cursor carVehicleEntityCursor = null;
        List<CarVehicleStateEntity> carVehicleStateEntities = new ArrayList<>();
        Context context = Application.getInstance();
        // With no VIN nothing is queried. car stays null and the list stays empty, so updateUi
        // shows the neutral state.
        if (vin != null) {


            carEntityCursor = context.getContentResolver()
                    .query(CarEntity.CONTENT_URI, null, "vin = ?"
                            , new String[] {vin}, null);
            if (carEntityCursor != null) {
                // Only the first row matching the VIN is used.
                if (carEntityCursor.moveToFirst()) {
                    car = new CarEntity(carEntityCursor);
                }
                // If registering throws, the cursor is closed and the exception propagates, so
                // reload stops before posting anything.
                registerContentObserver(carEntityCursor);
            }

            carVehicleEntityCursor = context.getContentResolver()
                    .query(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, null, "vin_code = ?"
                            , new String[] {vin}, null);
            if (carVehicleEntityCursor != null) {
                if (carVehicleEntityCursor.moveToFirst()) {
                    // Each row of the problems table becomes one entity, in cursor order.
                    do {
                        carVehicleStateEntities.add(new CarVehicleStateEntity((carVehicleEntityCursor)));
                    } while (carVehicleEntityCursor.moveToNext());
                }
                registerContentObserver(carVehicleEntityCursor);
            }
        }
        // The previous cursors are closed and replaced, so only the latest pair stays open with
        // the observer registered, and only while the card is attached.
        synchronized (this) {
            CursorUtils.closeCursor(mCarEntityCursor);
            CursorUtils.closeCursor(mCarVehicleEntityCursor);
            if (mAttached) {
                mCarEntityCursor = carEntityCursor;
                mCarVehicleEntityCursor = carVehicleEntityCursor;
            } else {
                CursorUtils.closeCursor(carEntityCursor);
                CursorUtils.closeCursor(carVehicleEntityCursor);
                mCarEntityCursor = null;
                mCarVehicleEntityCursor = null;
            }
        }
        List<CarVehicleState.Entry> warns = new ArrayList<>();
        for(CarVehicleStateEntity entity: carVehicleStateEntities){
            // Rows without a warn ID or a dynamic value are dropped. For example, three rows, one
            // with a null warn ID, give two entries.
            if(entity!=null && entity.getWarnID()!=null && entity.getDynamicValue()!=null){
                warns.add(new CarVehicleState.Entry(entity.getWarnID().longValue(), entity.getDynamicValue()));
            }
        }
        CarEntity finalCar = car;
        // Results cross to the main thread here, which keeps every access to mCar and mEntities on
        // that thread.
        post(() -> {
            mCar = finalCar;
            mEntities.clear();
            mEntities.addAll(warns);
            updateUi();
        });
    }

    private void registerContentObserver(Cursor cursor) {
        try {
            cursor.registerContentObserver(mObserver);
        } catch (RuntimeException e) {
            CursorUtils.closeCursor(cursor);
            throw e;
        }
    }

    /**
     * Runs on the main thread.
     */
    private void updateUi() {
        // This shows the neutral state when the card is disabled or no car has been loaded.
        if(!this.isEnabled() || mCar==null){
            mBadge.setVisibility(GONE);
            mTitle.setText(R.string.mycar);
            mSubText.setVisibility(GONE);
            return;
        }
        mSubText.setVisibility(VISIBLE);

        // text will always be 'my car' from this point on
        mSubText.setText(R.string.mycar);

        // An empty list means no warnings, so the title shows the car's readable name in the
        // healthy string.
        if(mEntities == null || mEntities.isEmpty()) {
            // Health is fine
            mBadge.setVisibility(GONE);
            mTitle.setText(getContext().getString(R.string.mycar_app_card_healthy, mCar.getUserReadableCarName()));
            return;
        }

        mBadge.setVisibility(VISIBLE);
        // A single warning uses that problem's own title, built with every optional argument null.
        if(mEntities.size() == 1) {
            // One alert
            mTitle.setText(CarProblemsUtil.getCarProblemsModel(mEntities.get(0), null, getContext(),
                    null, null,
                    null, null, null).title);

        } else {
            // Several warnings show a count instead. For example, three entries give the
            // problems-count string with 3.
            mTitle.setText(getContext().getString(R.string.mycar_app_card_problems_count, mEntities.size()));
        }
    }
}
