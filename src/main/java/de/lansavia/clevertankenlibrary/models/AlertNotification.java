/*
 * Start-info notice parsed by Gson and passed between Android components as a Parcelable. Identity
 * rests on the server hash id alone. update refreshes the content from a newer copy while keeping
 * the local shown flag, and the purpose getter supplies Test when none was parsed.
 */
package de.lansavia.clevertankenlibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AlertNotification implements Parcelable {
    /**
     * The JSON key "hash_id" fills id, which equals and hashCode rely on.
     */
    @SerializedName("hash_id")
    private String id;
    private String info;
    private Purpose notificationPurpose;
    /**
     * Read from the JSON key spelled "show_allways".
     */
    @SerializedName("show_allways")
    private boolean isShowAlways;
    /**
     * Local state that update does not overwrite, so a notice that was already shown stays marked
     * as shown after a refresh.
     */
    private boolean isShown;

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public Purpose getNotificationPurpose() {
        // A missing purpose is replaced by Test and stored, so the getter changes the object on
        // its first call.
        if (notificationPurpose == null) {
            notificationPurpose = Purpose.Test;
        }
        return notificationPurpose;
    }

    public boolean isShowAlways() {
        return isShowAlways;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlertNotification that = (AlertNotification) o;

        // Equality compares ids only. Two distinct objects with null ids are never equal.
        return getId() != null && getId().equals(that.getId());

    }


    /**
     * Copies info, purpose and show-always from the newer copy, but keeps this object's id and
     * isShown.
     */
    public void update(AlertNotification that) {
        this.isShowAlways = that.isShowAlways;
        this.info = that.info;
        this.notificationPurpose = that.notificationPurpose;
    }

    @Override
    public String toString() {
        return "AlertNotification{" +
                "id='" + id + '\'' +
                ", info='" + info + '\'' +
                ", notificationPurpose=" + notificationPurpose +
                ", isShowAlways=" + isShowAlways +
                ", isShown=" + isShown +
                '}';
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal notifications hash alike; a null id hashes to 0.
        return getId() != null ? getId().hashCode() : 0;
    }

    public enum Purpose {
        @SerializedName("test")
        Test,
        @SerializedName("release")Release
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.info);
        // -1 stands for a null purpose; otherwise the enum ordinal is written, so reordering
        // Purpose changes what existing parcels decode to.
        dest.writeInt(this.notificationPurpose == null ? -1 : this.notificationPurpose.ordinal());
        dest.writeByte(this.isShowAlways ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShown ? (byte) 1 : (byte) 0);
    }

    public AlertNotification() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one side must
     * be mirrored in the other.
     */
    protected AlertNotification(Parcel in) {
        this.id = in.readString();
        this.info = in.readString();
        int tmpNotificationPurpose = in.readInt();
        this.notificationPurpose = tmpNotificationPurpose == -1 ? null : Purpose.values()[tmpNotificationPurpose];
        this.isShowAlways = in.readByte() != 0;
        this.isShown = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlertNotification> CREATOR = new Parcelable.Creator<AlertNotification>() {
        public AlertNotification createFromParcel(Parcel source) {
            return new AlertNotification(source);
        }

        public AlertNotification[] newArray(int size) {
            return new AlertNotification[size];
        }
    };
}
