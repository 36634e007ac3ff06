/*
 * Parcelable bundle of what a car problem view shows: the car image, its problem points, a title,
 * OK and service-check flags, and the car's name, distance and engine text. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package cz.quatano.android.oneapp.mycar.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.util.List;

public class CarProblemsModel implements Parcelable {

    public Bitmap image;
    public boolean isInOKstate;
    public boolean serviceCheck;
    public String title;
    public List<CarPointModel> carPointModelList;
    public String carName;
    public Spanned carDistance;
    public String carEngine;

    public CarProblemsModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.image, flags);
        dest.writeByte(this.isInOKstate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.serviceCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeTypedList(this.carPointModelList);
        dest.writeString(this.carName);
        // The Spanned distance is not written directly. It goes out through Html.toHtml and comes
        // back through Html.fromHtml, with null kept as null, so only spans that Html can express
        // survive.
        dest.writeString(this.carDistance != null ? Html.toHtml(this.carDistance) : null);
        dest.writeString(this.carEngine);
    }

    protected CarProblemsModel(Parcel in) {
        this.image = in.readParcelable(Bitmap.class.getClassLoader());
        this.isInOKstate = in.readByte() != 0;
        this.serviceCheck = in.readByte() != 0;
        this.title = in.readString();
        // createTypedArrayList uses CarPointModel.CREATOR to rebuild the list that writeTypedList
        // wrote, and a list written as null reads back as null.
        this.carPointModelList = in.createTypedArrayList(CarPointModel.CREATOR);
        this.carName = in.readString();
        String carDistance = in.readString();
        this.carDistance = carDistance != null ? Html.fromHtml(carDistance) : null;
        this.carEngine = in.readString();
    }

    public static final Creator<CarProblemsModel> CREATOR = new Creator<CarProblemsModel>() {
        @Override
        public CarProblemsModel createFromParcel(Parcel source) {
            return new CarProblemsModel(source);
        }

        @Override
        public CarProblemsModel[] newArray(int size) {
            return new CarProblemsModel[size];
        }
    };
}
