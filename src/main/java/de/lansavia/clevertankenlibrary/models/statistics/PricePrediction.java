/*
 * Price trend returned by PriceData.getPrediction, read by Gson from the JSON values 0, 1 and -1.
 */
package de.lansavia.clevertankenlibrary.models.statistics;

import com.google.gson.annotations.SerializedName;

public enum PricePrediction {

    @SerializedName("0")
    CONSTANT,

    @SerializedName("1")
    INCREASING,

    @SerializedName("-1")
    DECREASING,
}
