/*
 * Point of a ride's map data that Gson serializes for synchronization, with each exposed field
 * written under its given JSON name. The copy constructor takes each field from a MapDataEntry one
 * to one, except consumption, which is rescaled. The empty constructor leaves every field at its
 * default for Gson to fill.
 */
package cz.quatano.android.oneapp.addon.drive.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;

/**
 * Map data point entry for synchronization
 */
public class SyncMapEntry
{
    @SerializedName( "time" )
    @Expose
    public Long mTime;

    @SerializedName( "latitude" )
    @Expose
    public Double mLatitude;

    @SerializedName( "longitude" )
    @Expose
    public Double mLongitude;

    @SerializedName( "efficiency" )
    @Expose
    public Double mEfficiency;

    @SerializedName( "rpm" )
    @Expose
    public Double mRPM;

    @SerializedName( "consumption" )
    @Expose
    public Double mConsumption;

    /**
     * The JSON name "fontAcc" is used as it stands and carries the front/back G value.
     */
    @SerializedName( "fontAcc" )
    @Expose
    public Double mGFront;

    @SerializedName( "speed" )
    @Expose
    public Double speed;

    /**
     * This is a primitive, so a missing JSON value reads as false, while the boxed fields stay
     * null.
     */
    @SerializedName( "stopped" )
    @Expose
    public boolean rideStopped;

    @SerializedName( "refuel" )
    @Expose
    public Boolean refuel;

    @SerializedName( "outputPower" )
    @Expose
    public Double outputPower;

    @SerializedName( "leftG" )
    @Expose
    public Double leftG;

    @SerializedName( "rightG" )
    @Expose
    public Double rightG;

    public SyncMapEntry()
    {
    }

    public SyncMapEntry( MapDataEntry dataEntry )
    {
        mTime = dataEntry.mTime;
        mLatitude = dataEntry.mLatitude;
        mLongitude = dataEntry.mLongitude;
        mEfficiency = dataEntry.mEfficiency;
        mRPM = dataEntry.mRPM;
        // Consumption is multiplied by 100000, so 0.00006 becomes 6.0, and null stays null instead
        // of throwing on unboxing.
        mConsumption = dataEntry.mConsumption != null ? dataEntry.mConsumption * 100_000d : null;
        mGFront = dataEntry.mGFrontBack;
        speed = dataEntry.speed;
        rideStopped = dataEntry.rideStopped;
        refuel = dataEntry.refuel;
        outputPower = dataEntry.mOutputPower;
        leftG = dataEntry.mGLeft;
        rightG = dataEntry.mGRight;
    }
}
