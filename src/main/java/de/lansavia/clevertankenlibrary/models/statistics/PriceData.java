/*
 * Holds one price point of a history series: minimum, maximum and average price, a count, a name,
 * a date and an optional predicted price. Gson fills it from the JSON keys, while the public
 * constructors build points from a date and prices. getPrediction turns predicted versus average
 * price into a PricePrediction trend. The Parcelable methods write and read all eight fields in
 * one fixed order.
 */
package de.lansavia.clevertankenlibrary.models.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class PriceData implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("price_min")
    private float priceMin;

    @SerializedName("price_max")
    private float priceMax;

    @SerializedName("price_avg")
    private float priceAvg;

    @SerializedName("price_count")
    private float priceCount;

    @SerializedName("name")
    private String name;

    @SerializedName("date")
    private DateTime date;

    @SerializedName("prediction")
    private Float prediction;

    private PriceData() {
    }

    public PriceData(DateTime date, float priceMin, float priceMax, float priceAvg) {
        this.date = date;
        this.priceMin = priceMin;
        this.priceMax = priceMax;
        this.priceAvg = priceAvg;
    }

    /**
     * Single-price form: min, max and average take the same value. The id and count stay 0 and
     * prediction stays null, so getPrediction returns null.
     */
    public PriceData(DateTime date, float price) {
        this.date = date;
        this.priceMin = price;
        this.priceMax = price;
        this.priceAvg = price;
    }

    public int getId() {
        return id;
    }

    public float getPriceMin() {
        return priceMin;
    }

    public float getPriceMax() {
        return priceMax;
    }

    public float getPriceAvg() {
        return priceAvg;
    }

    public String getName() {
        return name;
    }

    public float getPriceCount() {
        return priceCount;
    }

    public DateTime getDate() {
        return date;
    }

    public PricePrediction getPrediction() {
        if (prediction == null) {
            return null;
        }

        // The gap is scaled to hundredths and rounded, and only more than one hundredth counts as
        // a trend. For example, prediction 1.50 against average 1.47 gives 3, which is INCREASING,
        // while 1.48 against 1.47 rounds to 1, which stays CONSTANT.
        float diff = prediction - priceAvg;
        int rDiff = Math.round(100 * diff);
        if (rDiff > 1) {
            return PricePrediction.INCREASING;
        } else if (rDiff < -1) {
            return PricePrediction.DECREASING;
        } else {
            return PricePrediction.CONSTANT;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PriceData priceData = (PriceData) o;

        // Only id is compared, so points with the same id but different prices are equal. Points
        // built by the public constructors all keep id 0 and therefore equal one another.
        return id == priceData.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // prediction is written last and may be null.
        dest.writeInt(this.id);
        dest.writeFloat(this.priceMin);
        dest.writeFloat(this.priceMax);
        dest.writeFloat(this.priceAvg);
        dest.writeFloat(this.priceCount);
        dest.writeString(this.name);
        dest.writeSerializable(this.date);
        dest.writeValue(this.prediction);
    }

    /**
     * Reads follow writeToParcel's order. Four fields are floats, so a misordered read would swap
     * values without error.
     */
    protected PriceData(Parcel in) {
        this.id = in.readInt();
        this.priceMin = in.readFloat();
        this.priceMax = in.readFloat();
        this.priceAvg = in.readFloat();
        this.priceCount = in.readFloat();
        this.name = in.readString();
        this.date = (DateTime) in.readSerializable();
        this.prediction = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Parcelable.Creator<PriceData> CREATOR = new Parcelable.Creator<PriceData>() {
        @Override
        public PriceData createFromParcel(Parcel source) {
            return new PriceData(source);
        }

        @Override
        public PriceData[] newArray(int size) {
            return new PriceData[size];
        }
    };
}
