/*
 * Groups price-history series for cities, states and countries with the earliest and latest dates
 * they cover, as read by Gson from the cities, states, countries, min_date and max_date keys. The
 * no-argument constructor is private, so code outside this package gets instances only from Gson
 * or from a Parcel through CREATOR. Each list is parcelled through HistoryData.CREATOR, and the
 * two Joda DateTime values go through Java serialization.
 */
package de.lansavia.clevertankenlibrary.models.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

public class HistorySet implements Parcelable {

    @SerializedName("cities")
    private List<HistoryData> cities;

    @SerializedName("states")
    private List<HistoryData> states;

    @SerializedName("countries")
    private List<HistoryData> countries;

    @SerializedName("max_date")
    private DateTime maxDate;

    @SerializedName("min_date")
    private DateTime minDate;

    private HistorySet() {
    }

    public List<HistoryData> getCities() {
        return cities;
    }

    public List<HistoryData> getStates() {
        return states;
    }

    public List<HistoryData> getCountries() {
        return countries;
    }

    public DateTime getMaxDate() {
        return maxDate;
    }

    public DateTime getMinDate() {
        return minDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.cities);
        dest.writeTypedList(this.states);
        dest.writeTypedList(this.countries);
        dest.writeSerializable(this.maxDate);
        dest.writeSerializable(this.minDate);
    }

    /**
     * Reads must match writeToParcel's order: the three lists first, then maxDate before minDate.
     * Both dates share one type, so swapping them would not fail but would invert the range.
     */
    protected HistorySet(Parcel in) {
        this.cities = in.createTypedArrayList(HistoryData.CREATOR);
        this.states = in.createTypedArrayList(HistoryData.CREATOR);
        this.countries = in.createTypedArrayList(HistoryData.CREATOR);
        this.maxDate = (DateTime) in.readSerializable();
        this.minDate = (DateTime) in.readSerializable();
    }

    public static final Parcelable.Creator<HistorySet> CREATOR = new Parcelable.Creator<HistorySet>() {
        @Override
        public HistorySet createFromParcel(Parcel source) {
            return new HistorySet(source);
        }

        @Override
        public HistorySet[] newArray(int size) {
            return new HistorySet[size];
        }
    };
}
