/*
 * Describes a fuel type by its id and name plus the id and name of its group, as a mutable bean
 * that can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the four fields in the same order (id, name, group id, group name), so
 * changing one requires the same change in the other.
 */
package de.lansavia.clevertankenlibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Spritsorte implements Parcelable {

    private int id;
    private String name;
    private int spritsortenGruppenId;
    private String spritsortenGruppenName;

    /**
     * Leaves both ids at 0 and both names null until the setters are called.
     */
    public Spritsorte() {}

    public Spritsorte(int id, String name, int spritsortenGruppenId, String spritsortenGruppenName) {
        this.id = id;
        this.name = name;
        this.spritsortenGruppenId = spritsortenGruppenId;
        this.spritsortenGruppenName = spritsortenGruppenName;
    }

    public Spritsorte(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        spritsortenGruppenId = parcel.readInt();
        spritsortenGruppenName = parcel.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpritsortenGruppenName() {
        return spritsortenGruppenName;
    }

    public void setSpritsortenGruppenName(String spritsortenGruppenName) {
        this.spritsortenGruppenName = spritsortenGruppenName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSpritsortenGruppenId() {
        return spritsortenGruppenId;
    }

    public void setSpritsortenGruppenId(int spritsortenGruppenId) {
        this.spritsortenGruppenId = spritsortenGruppenId;
    }

    /**
     * Used when Spritpreis reads its spritSorte through readParcelable; Android finds this field
     * by name.
     */
    public static final Parcelable.Creator<Spritsorte> CREATOR =
            new Parcelable.Creator<Spritsorte>() {
                public Spritsorte createFromParcel(Parcel in) {
                    return new Spritsorte(in);
                }

                public Spritsorte[] newArray(int size) {
                    return new Spritsorte[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(spritsortenGruppenId);
        dest.writeString(spritsortenGruppenName);
    }
    
}
