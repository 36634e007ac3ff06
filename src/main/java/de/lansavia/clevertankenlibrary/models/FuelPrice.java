/*
 * Gson model of one reported fuel price. The price is kept as text, together with the report time,
 * the fuel type and the is_mts flag. Identity is the pair of report time and fuel type.
 */
package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.SerializedName;

public class FuelPrice{
    @SerializedName("price")
    String price;
    @SerializedName("is_mts")
    boolean isMts;
    @SerializedName("reported_at")
    String reportedAt;
    @SerializedName("fuel_type")
    FuelType fuelType;

    public String getReportedAt() {
        return reportedAt;
    }

    public boolean isMts() {
        return isMts;
    }

    public FuelType getFuelType() {
        return fuelType;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The price and isMts are ignored, so two entries with the same type and report time are equal
     * even when their prices differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FuelPrice fuelPrice = (FuelPrice) o;

        if (reportedAt != null ? !reportedAt.equals(fuelPrice.reportedAt) : fuelPrice.reportedAt != null)
            return false;
        return !(fuelType != null ? !fuelType.equals(fuelPrice.fuelType) : fuelPrice.fuelType != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, combined with the usual multiplier of 31; null
        // fields count as 0.
        int result = reportedAt != null ? reportedAt.hashCode() : 0;
        result = 31 * result + (fuelType != null ? fuelType.hashCode() : 0);
        return result;
    }
}
