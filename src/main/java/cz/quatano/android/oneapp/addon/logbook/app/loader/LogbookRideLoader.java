/*
 * Builds the ride detail list for the logbook by taking the parent RideLoader's items and
 * appending, between Divider rows, the start and end addresses, a block of logbook values, the
 * ride comment and a photos item. The values are formatted in the units, temperature unit and
 * currency chosen in the application. Photo paths come from a provider query whose cursor is kept
 * open with the parent's mObserver registered on it. Each load replaces and closes the previous
 * cursor, and onReset closes the last one.
 */
package cz.quatano.android.oneapp.addon.logbook.app.loader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Geocoder;
import android.support.annotation.Nullable;
import android.text.SpannedString;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.loader.RideLoader;
import cz.quatano.android.oneapp.addon.drive.model.ride.Divider;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.model.ride.TitleValue;
import cz.quatano.android.oneapp.addon.drive.model.ride.TwoTextItem;
import cz.quatano.android.oneapp.addon.drive.screen.app.RideDetailFragment;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.model.AddressItem;
import cz.quatano.android.oneapp.addon.logbook.app.model.PhotosItem;
import cz.quatano.android.oneapp.addon.logbook.app.screen.GalleryActivity;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads ride detail items for the logbook
 */
public class LogbookRideLoader extends RideLoader
{
    /**
     * Cursor from the most recent photo query, kept open so that mObserver stays registered on it.
     * It is replaced on each load and closed in onReset.
     */
    private Cursor mPhotoCursor;

    /**
     * @param context  source context
     * @param host     called on successful load items
     * @param carEntity car attached to the ride
     * @param rideId ride that will be displayed
     */
    public LogbookRideLoader(Context context, RideDetailFragment.RideDetailHost host, CarEntity carEntity, @Nullable Long rideId)
    {
        super(context, host, carEntity, rideId);
    }

    @Override
    public List<RideItem> loadInBackground()
    {
        // The parent's items come first, and the logbook sections are appended after them in the
        // order they are added here.
        List<RideItem> rideItems = super.loadInBackground();
        rideItems.add(new Divider());

        createLocationItems(rideItems);

        rideItems.add(new Divider());
        createRideLogbookInfo(rideItems);

        rideItems.add(new Divider());

        rideItems.add(new TwoTextItem(
                getContext().getString(R.string.logbook_log_comment),
                mRideEntry.getComment()));
        // The click handler resolves the host through mHost.get() only when a photo is clicked, so
        // a host that is gone or a null position makes the click do nothing. The gallery receives
        // the clicked position and the ride id as extras.
        rideItems.add(new PhotosItem(loadPhotos(), (position) ->
        {
            RideDetailFragment.RideDetailHost host = mHost.get();
            if (null == host || null == position)
            {
                return;
            }

            Intent intent = new Intent(getContext(), GalleryActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("rideId", mRideEntry.getId());
            host.startActivity(intent);
        }));

        return rideItems;
    }

    private void createLocationItems(List<RideItem> rideItems)
    {
        // One Geocoder is shared by the start and end address items. Each item also gets its
        // coordinates, the stored location text, the location-unavailable string and a from or to
        // label.
        Geocoder geocoder = new Geocoder(this.getContext());

        final String noAddressResolved = this.getContext().getString(R.string.logbook_log_location_unavailable);
        rideItems.add(new AddressItem(geocoder, mRideEntry.getStartLocationLat(), mRideEntry.getStartLocationLon(), mRideEntry.getStartLocation(), noAddressResolved, this.getContext().getString(R.string.drive_from)));
        rideItems.add(new AddressItem(geocoder, mRideEntry.getEndLocationLat(), mRideEntry.getEndLocationLon(), mRideEntry.getEndLocation(), noAddressResolved, this.getContext().getString(R.string.drive_to)));
    }

    private void createRideLogbookInfo(List<RideItem> rideItems)
    {
        // Units, temperature unit and currency come from the application, and the currency
        // coefficient comes from the app settings. Together they decide how each value below is
        // formatted.
        AppUnitEnum units = Application.getInstance().getUnits();
        AppTemperatureUnit temperatureUnit = Application.getInstance().getTemperatureUnits();
        Currency currency = Application.getInstance().getCurrency();
        double currencyCoef = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();

        // Odometer readings are passed in kilometres and temperature in Celsius, then converted
        // into the chosen units. Only element 2 of each returned format array is shown.
        rideItems.add(new TitleValue(R.string.logbook_log_odometer_before, DistanceUnit.format(getContext(), mRideEntry.getOdometerStart(), DistanceUnit.km, units)[2]));
        rideItems.add(new TitleValue(R.string.logbook_log_odometer_after, DistanceUnit.format(getContext(), mRideEntry.getOdometerEnd(), DistanceUnit.km, units)[2]));
        rideItems.add(new TitleValue(R.string.logbook_log_car_type, new SpannedString(mCarEntity.modelName.getModelName())));
        rideItems.add(new TitleValue(R.string.logbook_log_temperature, TemperatureUnit.format(getContext(), mRideEntry.getTemperature(), TemperatureUnit.C, temperatureUnit)[2]));
        // The road status shows the ice text for an icy road and the platform's OK string
        // otherwise.
        String roadStatus = mRideEntry.isIcyRoad() ?  getContext().getString(R.string.logbook_log_ice) : getContext().getString(android.R.string.ok);
        rideItems.add(new TitleValue(R.string.logbook_log_road_status, new SpannedString(roadStatus)));

        // When there is no road tax value, the expenses row is still added, with an empty value.
        rideItems.add(new TitleValue(R.string.logbook_log_drive_expenses, mRideEntry.getRoadTax() != null ? currency.format(getContext(), mRideEntry.getRoadTax(), currencyCoef)[2] : new SpannedString("")));
    }

    private List<String> loadPhotos()
    {
        Cursor c;
        List<String> photoUris = new ArrayList<>();
        // Queries only photos of this ride whose deleted column is 0, and reads just the path
        // column.
        c = this.getContext().getContentResolver().query(
                PhotoEntry.CONTENT_URI,
                new String[]{"path"},
                "ride_id = ? AND deleted = ?", new String[]{Long.toString(mRideEntry.getId()), "0"},
                null);
        if(c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    String photoUri = CursorUtils.getString(c, "path", null);
                    // Empty paths and paths whose file no longer exists on disk are skipped, so
                    // the list can be shorter than the number of rows.
                    if (!TextUtils.isEmpty(photoUri) && new File(photoUri).exists())
                    {
                        photoUris.add(photoUri);
                    }
                }
                while (c.moveToNext());
            }

            // Registers the parent loader's mObserver on the new cursor, which is why the cursor
            // is kept open instead of being closed after reading.
            c.registerContentObserver(mObserver);
        }
        // The cursor from a previous load is closed before the new one takes its place, so at most
        // one photo cursor is held at a time. A failed query leaves the field null.
        CursorUtils.closeCursor(mPhotoCursor);
        mPhotoCursor = c;

        return photoUris;
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        // Resetting the loader also releases the photo cursor, after the parent's own reset has
        // run.
        CursorUtils.closeCursor(mPhotoCursor);
        mPhotoCursor = null;
    }
}
