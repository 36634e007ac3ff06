/*
 * Pairs a Foursquare venue with an int position and an optional list of opening time frames.
 * writeToParcel stores the venue as a Serializable, then the position, then the list. The Parcel
 * constructor reads them back in that same order. The public constructor leaves timeFrames null.
 * Unparceling always starts from a new ArrayList and fills it.
 */
package cz.quatano.android.oneapp.poi.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.HourResponse;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppMapPointModel implements Serializable, Parcelable {
    public Venue venue;
    public List<HourResponse.TimeFrame> timeFrames;
    public int position;

    public AppMapPointModel(Venue venue, int position) {
        this.venue = venue;
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(venue);
        dest.writeInt(position);
        dest.writeList(timeFrames);
    }

    protected AppMapPointModel(Parcel in) {
        venue = (Venue) in.readSerializable();
        position = in.readInt();
        timeFrames = new ArrayList<>();
        in.readList(timeFrames, HourResponse.TimeFrame.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppMapPointModel> CREATOR = new Parcelable.Creator<AppMapPointModel>() {
        @Override
        public AppMapPointModel createFromParcel(Parcel source) {
            return new AppMapPointModel(source);
        }

        @Override
        public AppMapPointModel[] newArray(int size) {
            return new AppMapPointModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
