/*
 * Holds the data a ride detail map shows: telemetry and GPS cursors, the ride, its records and the
 * telemetry helper. The constructor also builds start and end address items from the ride's stored
 * coordinates and location text, using a Geocoder on the application context. With no ride entry,
 * both addresses are null. The cursors are kept as given and never closed here.
 */
package cz.quatano.android.oneapp.addon.drive.model.map;

import android.database.Cursor;
import android.location.Geocoder;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RecordEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addon.logbook.app.model.AddressItem;

public class RideMapDetailData {
    public final Cursor mTelemetryDataCursor;
    public final Cursor mGpsDataCursor;
    public final RideEntry mRideEntry;
    public final RecordEntry mRecords;
    public final RideTelemetryHelper mHelper;
    public final AddressItem mAddressFrom;
    public final AddressItem mAddressTo;

    public RideMapDetailData(final Cursor telemetryDataCursor, final Cursor gpsDataCursor,
                             final RideEntry rideEntry, final RecordEntry records, final RideTelemetryHelper helper) {
        super();
        mTelemetryDataCursor = telemetryDataCursor;
        mGpsDataCursor = gpsDataCursor;
        mRideEntry = rideEntry;
        mRecords = records;
        mHelper = helper;

        if (mRideEntry != null) {
            final Application app = Application.getInstance();
            // One Geocoder serves both address items.
            Geocoder geocoder = new Geocoder(app.getApplicationContext());

            mAddressFrom = new AddressItem(geocoder, mRideEntry.getStartLocationLat(), mRideEntry.getStartLocationLon(),
                            mRideEntry.getStartLocation(), null, null);

            mAddressTo = new AddressItem(geocoder, mRideEntry.getEndLocationLat(), mRideEntry.getEndLocationLon(),
                            mRideEntry.getEndLocation(), null, null);
        } else {
            mAddressFrom = null;
            mAddressTo = null;
        }
    }
}
