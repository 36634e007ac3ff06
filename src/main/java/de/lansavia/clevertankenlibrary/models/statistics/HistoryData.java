/*
 * Holds a named series of PriceData entries with an optional predicted value, deserialised by Gson
 * and passed between Android components as a Parcelable. The parcel holds the name, then the typed
 * price list, then the prediction, and the Parcel constructor reads them back in that order.
 */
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
     * Unboxes the Float, so callers should check hasPrediction first. With no prediction, the
     * unboxing throws a NullPointerException.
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
        // prediction is written as a nullable value, so a restored copy keeps it and hasPrediction
        // returns the same result.
        dest.writeString(this.name);
        dest.writeTypedList(this.prices);
        dest.writeValue(this.prediction);
    }

    public HistoryData() {
    }

    protected HistoryData(Parcel in) {
        this.name = in.readString();
        // Each list element is rebuilt by PriceData.CREATOR into a new ArrayList.
        this.prices = in.createTypedArrayList(PriceData.CREATOR);
        this.prediction = (Float) in.readValue(Float.class.getClassLoader());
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
