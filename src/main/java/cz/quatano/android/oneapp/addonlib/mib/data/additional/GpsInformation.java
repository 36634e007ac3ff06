/*
 * An immutable GPS fix: position, bearing, speed, timestamp, altitude and accuracy are set once in
 * the constructor and read through getters. The speed unit is not a parameter, and every instance
 * records metres per second. isEqualsInternal compares every numeric field exactly and, unless
 * units are ignored, also checks the speeds through SpeedUnit.compare.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

public class GpsInformation extends DataObject {

    private final double mLatitude;
    private final double mLongitude;
    private final double mBearing;
    private final double mSpeed;
    private final long mTimestamp;
    private final double mAltitude;
    private final double mAccuracy;
    //GPS speed is provided in m/s
    private final SpeedUnit mSpeedUnit;

    /**
     * Creates instance of {@link GpsInformation} with all required information
     *
     * @param latitude Latitude
     * @param longitude Longitude
     * @param bearing Bearing
     * @param speed Speed in m/s
     * @param timestamp Timestamp of the GPS data
     * @param altitude Altitude
     * @param accuracy Accuracy
     */
    public GpsInformation(double latitude, double longitude, double bearing, double speed, long timestamp, double altitude, double accuracy) {
        mLatitude = latitude;
        mLongitude = longitude;
        mBearing = bearing;
        mSpeed = speed;
        mTimestamp = timestamp;
        mAltitude = altitude;
        mAccuracy = accuracy;

        // The unit is fixed here and not passed in, so callers must supply speed in m/s. A value
        // given in km/h would be stored and compared as if it were m/s.
        mSpeedUnit = SpeedUnit.mps;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getBearing() {
        return mBearing;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public double getAccuracy() {
        return mAccuracy;
    }

    public SpeedUnit getSpeedUnit() {
        return mSpeedUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject obj, boolean ignoreUnits) {
        // Anything that is not a GpsInformation is unequal before any field is read.
        if (!(obj instanceof GpsInformation)) {
            return false;
        }

        GpsInformation other = ((GpsInformation) obj);

        // With ignoreUnits set, the seven stored values must match exactly and the unit is never
        // read. For example, speeds of 10.0 and 10.0 match, while 10.0 and 10.000001 do not.
        if (ignoreUnits) {
            return !(other.mSpeed != mSpeed
                    || other.mAccuracy != mAccuracy
                    || other.mAltitude != mAltitude
                    || other.mBearing != mBearing
                    || other.mLatitude != mLatitude
                    || other.mLongitude != mLongitude
                    || other.mTimestamp != mTimestamp);
        }

        // Otherwise the same exact checks apply, and SpeedUnit.compare must also accept each
        // side's speed together with its unit. Both sides always carry mps here.
        return !(other.mSpeed != mSpeed
                || other.mAccuracy != mAccuracy
                || other.mAltitude != mAltitude
                || other.mBearing != mBearing
                || other.mLatitude != mLatitude
                || other.mLongitude != mLongitude
                || other.mTimestamp != mTimestamp
                || !SpeedUnit.compare(mSpeed, mSpeedUnit, other.getSpeed(), other.getSpeedUnit()));

    }
}
