/*
 * Holds the detail record of one fuel station as Gson maps it from JSON, each annotated field
 * taking the value of the JSON key named in its annotation, with plain getters over them. Prices
 * arrive as text, and getValidPrices filters them down to the entries whose text parses to a
 * positive number. The distance to the station is not among the annotated keys; callers store it
 * with setCurrentDistance and read it back later.
 */
package de.lansavia.clevertankenlibrary.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StationDetail {

	@SerializedName("fuelstation_id")
	int fuelstationId;

	@SerializedName("mts_id")
	String mtsId;

	@SerializedName("name")
	String name;

	@SerializedName("brand")
	Brand brand;

	@SerializedName("street")
	String street;

	@SerializedName("zip")
	String zip;

	@SerializedName("city")
	String city;

	@SerializedName("country")
	String country;

	@SerializedName("lat")
	float lat;

	@SerializedName("lon")
	float lon;

    @SerializedName("payment_methods")
    List<PaymentMethod> paymentMethods;

    @SerializedName("opening_hours")
    OpeningHours openingHours;

    @SerializedName("fuel_types")
    List<Spritsorte> fuelTypes;

    @SerializedName("phone")
    String phone;

    @SerializedName("fax")
    String fax;

    @SerializedName("updated_at")
    String updatedAt;

    @SerializedName("prices")
    List<FuelPrice> prices;

    /**
     * Distance kept for the caller; no annotated JSON key fills it, so it is set through
     * setCurrentDistance.
     */
    float currentDistance;

    public int getFuelstationId() {
        return fuelstationId;
    }

    public String getMtsId() {
        return mtsId;
    }

    public String getName() {
        return name;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getStreet() {
        return street;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public List<Spritsorte> getFuelTypes() {
        return fuelTypes;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public List<FuelPrice> getPrices() {
        return prices;
    }

    public String getCity() {
        return city;
    }

    public float getCurrentDistance() {
        return currentDistance;
    }

    public void setCurrentDistance(float currentDistance) {
        this.currentDistance = currentDistance;
    }


    /**
     * Builds a new list on each call and leaves prices unchanged. An entry is kept only if its
     * price text is non-empty and parses to a value above zero, so "1.459" stays while "0", "" and
     * "n/a" are dropped; the kept entries keep their order from prices.
     */
    public List<FuelPrice> getValidPrices() {

        List<FuelPrice> validPrices = new ArrayList<>();

        for (FuelPrice fuelPrice : prices) {
            if (!TextUtils.isEmpty(fuelPrice.getPrice())) {
                try {
                    // Float.parseFloat only accepts a dot as the decimal separator, so "1,459"
                    // throws and the catch below skips it.
                    if (Float.parseFloat(fuelPrice.getPrice()) > 0) {
                        validPrices.add(fuelPrice);
                    }
                } catch (Exception e) {
                    // unparsable prices are skipped
                }
            }
        }

        return validPrices;
    }


}
