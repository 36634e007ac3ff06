package de.lansavia.clevertankenlibrary.models.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryData implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("prices")
    private List<PriceData> prices;

    @SerializedName("prediction")
    private Float prediction;

    public String getName() {
        return name;
    }

    public List<PriceData> getPrices() {
        return prices;
    }

    public boolean hasPrediction() {
        return prediction != null;
    }

    /**
     * Unboxes the Float. Calling this while hasPrediction is false throws NullPointerException.
     */
    public float getPrediction() {
        return prediction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // prediction is not written to the Parcel, so a restored copy has none and hasPrediction
        // returns false.
        dest.writeString(this.name);
        dest.writeTypedList(this.prices);
    }

    public HistoryData() {
    }

    protected HistoryData(Parcel in) {
        this.name = in.readString();
        this.prices = in.createTypedArrayList(PriceData.CREATOR);
    }

    public static final Creator<HistoryData> CREATOR = new Creator<HistoryData>() {
        @Override
        public HistoryData createFromParcel(Parcel source) {
            return new HistoryData(source);
        }

        @Override
        public HistoryData[] newArray(int size) {
            return new HistoryData[size];
        }
    };
}
