/*
 * A car entity with a checked flag, which RidesLoader uses to choose which cars' rides to query.
 * It can be built from a cursor, from a parcel, or by copying the fields of an existing CarEntity.
 * In every case the flag is true unless the parcel carries 0 or setChecked changes it. When
 * parcelled, the flag is written as one byte after the parent's fields.
 */
package cz.quatano.android.oneapp.addon.logbook.app.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

public class CheckableCarEntity extends CarEntity implements Parcelable {

    /**
     * Defaults to true, so new entities start selected.
     */
    private boolean mChecked = true;

    public CheckableCarEntity(@Nullable Cursor cursor) {
        super(cursor);
    }

    protected CheckableCarEntity(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the parent's fields first and this
        // byte last; the two orders must stay the same.
        mChecked = in.readByte() != 0;
    }

    public CheckableCarEntity(@Nullable CarEntity fromCarEntity) {
        // Starts from the null-cursor state, then assigns each listed field from the source. A
        // null source leaves that state unchanged with the flag true. A CarEntity field not listed
        // here keeps its null-cursor value.
        super((Cursor) null);
        if (fromCarEntity != null) {
            vin = fromCarEntity.vin;
            carVehicleInformation = fromCarEntity.carVehicleInformation;
            engineTypePrimary = fromCarEntity.engineTypePrimary;
            engineTypeSecondary = fromCarEntity.engineTypeSecondary;
            maxOutputPower = fromCarEntity.maxOutputPower;
            status = fromCarEntity.status;
            userName = fromCarEntity.userName;
            skodaName = fromCarEntity.skodaName;
            modelName = fromCarEntity.modelName;
            totalDistance = fromCarEntity.totalDistance;
            serviceCheckDistance = fromCarEntity.serviceCheckDistance;
            serviceCheckDistanceState = fromCarEntity.serviceCheckDistanceState;
            serviceCheckTime = fromCarEntity.serviceCheckTime;
            serviceCheckTimeState = fromCarEntity.serviceCheckTimeState;
            oilCheckDistance = fromCarEntity.oilCheckDistance;
            oilCheckDistanceState = fromCarEntity.oilCheckDistanceState;
            oilCheckTime = fromCarEntity.oilCheckTime;
            oilCheckTimeState = fromCarEntity.oilCheckTimeState;
            remoteKey = fromCarEntity.remoteKey;
            lastUpdate = fromCarEntity.lastUpdate;
            // The id is read through getId() and assigned to mId directly.
            mId = fromCarEntity.getId();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // One byte: 1 for checked, 0 otherwise.
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Routes unparcelling to the Parcel constructor, so the checked flag survives the round trip.
     */
    public static final Creator<CheckableCarEntity> CREATOR = new Creator<CheckableCarEntity>() {
        @Override
        public CheckableCarEntity createFromParcel(Parcel in) {
            return new CheckableCarEntity(in);
        }

        @Override
        public CheckableCarEntity[] newArray(int size) {
            return new CheckableCarEntity[size];
        }
    };
}
