/*
 * Turns a forecast array and an optional city into a fixed three-day snapshot with a location name
 * and coordinates. The first three entries become today, tomorrow and the day after. Missing
 * entries become null and missing coordinates become 0. isEqualsInternal compares the position,
 * the name and each of the three forecasts, so two snapshots match only when every part matches.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;

public class Weather extends DataObject {

    private final Forecast mToday;
    private final Forecast mTomorrow;
    private final Forecast mTheDayAfterTomorrow;
    private final double mLatitude;
    private final double mLongitude;
    private final String mLocation;

    public Weather(@Nullable Forecast[] forecastList, @Nullable City city) {
        // Each slot checks the array length on its own. A two-entry array fills today and tomorrow
        // and leaves the third slot null, and any entries past index 2 are dropped.
        if (forecastList != null && forecastList.length > 0) {
            mToday = forecastList[0];
        } else {
            mToday = null;
        }

        if (forecastList != null && forecastList.length > 1) {
            mTomorrow = forecastList[1];
        } else {
            mTomorrow = null;
        }

        if (forecastList != null && forecastList.length > 2) {
            mTheDayAfterTomorrow = forecastList[2];
        } else {
            mTheDayAfterTomorrow = null;
        }

        // When there is no city, or the city has no coordinates, latitude and longitude both fall
        // back to 0. That reads the same as a real position at 0,0.
        if (city != null) {
            if (city.getCoordinates() != null) {
                mLatitude = city.getCoordinates().getLat();
                mLongitude = city.getCoordinates().getLon();
            } else {
                mLatitude = 0;
                mLongitude = 0;
            }

            mLocation = city.getName();
        } else {
            mLatitude = 0;
            mLongitude = 0;
            mLocation = null;
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Nullable
    public String getLocation() {
        return mLocation;
    }

    @Nullable
    public Forecast getToday() {
        return mToday;
    }

    @Nullable
    public Forecast getTomorrow() {
        return mTomorrow;
    }

    @Nullable
    public Forecast getTheDayAfterTomorrow() {
        return mTheDayAfterTomorrow;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject obj, boolean ignoreUnits) {
        if (!(obj instanceof Weather)) {
            return false;
        }

        // Coordinates are compared with exact ==, and names go through TextUtils.equals so that
        // two null names match. Each forecast matches when both sides are null or when
        // Forecast.equals accepts them.
        return mLatitude == ((Weather) obj).mLatitude
                && mLongitude == ((Weather) obj).mLongitude
                && TextUtils.equals(mLocation, ((Weather) obj).mLocation)
                && (mToday == null ? ((Weather) obj).mToday == null : mToday.equals(((Weather) obj).mToday))
                && (mTomorrow == null ? ((Weather) obj).mTomorrow == null : mTomorrow.equals(((Weather) obj).mTomorrow))
                && (mTheDayAfterTomorrow == null ? ((Weather) obj).mTheDayAfterTomorrow == null : mTheDayAfterTomorrow.equals(((Weather) obj).mTheDayAfterTomorrow));
    }
}
