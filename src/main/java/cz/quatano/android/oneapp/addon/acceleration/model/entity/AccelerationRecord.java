/*
 * Holds one acceleration measurement: a local row id, a creation timestamp, an elapsed time, an
 * optional reaction value, a type flag, a VIN and a remote id. It is Parcelable so instances can
 * be passed between Android components. The Parcel constructor rebuilds an instance by reading the
 * fields in the same order that writeToParcel writes them.
 */
package cz.quatano.android.oneapp.addon.acceleration.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AccelerationRecord implements Parcelable {

    /**
     * Values for recordType; SyncAcceleration picks WITH_REACTION exactly when a reaction value is
     * present.
     */
    public static final int RECORD_TYPE_WITHOUT_REACTION = 0;
    public static final int RECORD_TYPE_WITH_REACTION = 1;

    private long id;
    private long timestamp;
    /**
     * Boxed so that a record without a reaction holds null rather than 0.
     */
    private Long reaction;
    private long time;
    private int recordType;
    private String mVin;
    private String mRemoteId;

    public AccelerationRecord() {
        // Defaults to the construction time in milliseconds; the Parcel constructor does not run
        // this, so a parcelled copy keeps the sender's timestamp.
        timestamp = System.currentTimeMillis();
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *         the id to set
     */
    public void setId(final long id) {
        this.id = id;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp
     *         the timestamp to set
     */
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the reaction
     */
    public Long getReaction() {
        return reaction;
    }

    /**
     * @param reaction
     *         the reaction to set
     */
    public void setReaction(final Long reaction) {
        this.reaction = reaction;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time
     *         the time to set
     */
    public void setTime(final long time) {
        this.time = time;
    }

    /**
     * @return the recordType
     */
    public int getRecordType() {
        return recordType;
    }

    /**
     * @param recordType
     *         the recordType to set
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getVin() {
        return mVin;
    }

    public void setVin(String vin) {
        mVin = vin;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    @Override
    public String toString() {
        return "AccelerationRecord{" +
                "id=" + id +
                ", timestamp=" + timestamp +
                ", reaction=" + (reaction != null ? reaction : "null") +
                ", time=" + time +
                ", recordType=" + recordType +
                ", vin=" + (mVin != null ? mVin : "null") +
                ", remoteId=" + (mRemoteId != null ? mRemoteId : "null") +
                '}';
    }

    /**
     * Parcelable methods
     */

    protected AccelerationRecord(Parcel in) {
        // The read order must match writeToParcel field for field; changing one side alone shifts
        // every later field to the wrong value.
        id = in.readLong();
        timestamp = in.readLong();
        // Paired with writeValue so that a null reaction comes back as null.
        reaction = (Long) in.readValue(Long.class.getClassLoader());
        time = in.readLong();
        recordType = in.readInt();
        mVin = in.readString();
        mRemoteId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(timestamp);
        // writeValue is used because reaction may be null, and writeLong would unbox it and throw
        // NullPointerException.
        dest.writeValue(reaction);
        dest.writeLong(time);
        dest.writeInt(recordType);
        dest.writeString(mVin);
        dest.writeString(mRemoteId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<AccelerationRecord> CREATOR = new Creator<AccelerationRecord>() {
        @Override
        public AccelerationRecord createFromParcel(Parcel in) {
            return new AccelerationRecord(in);
        }

        @Override
        public AccelerationRecord[] newArray(int size) {
            return new AccelerationRecord[size];
        }
    };
}
