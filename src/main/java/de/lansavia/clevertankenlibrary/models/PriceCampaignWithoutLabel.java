/*
 * StandardCampaign subtype carrying a price and a discount value (rabatt). Parcelling is layered:
 * StandardCampaign reads and writes its own fields first, then this class appends price and then
 * rabatt, so the reads in the Parcel constructor mirror writeToParcel. The display helpers split
 * the price into whole cents and tenth cents through static Tankstelle helpers, as in
 * PriceCampaignWithLabel.
 */
package de.lansavia.clevertankenlibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PriceCampaignWithoutLabel extends StandardCampaign {

    private static final long serialVersionUID = -1387510691074668653L;

    private float price;
    private float rabatt;

    public PriceCampaignWithoutLabel(String campaignId,
                                     CampaignType campaignType,
                                     String logoUrl, String htmlUrl,
                                     Date from, Date until, boolean isTimeBound,
                                     String logoList, String logoMap, String logoMapDetail,
                                     String textHeader, String textHeaderColor, float price, float rabatt, boolean isMirrorlinkCompliant) {
        super(campaignId, campaignType, logoUrl, htmlUrl, from, until, isTimeBound, logoList, logoMap, logoMapDetail, textHeader, textHeaderColor, isMirrorlinkCompliant);

        this.price = price;
        this.rabatt = rabatt;
    }

    public PriceCampaignWithoutLabel(Parcel parcel) {
        // Consumes every value StandardCampaign wrote, so the two floats below are the next values
        // in the Parcel.
        super(parcel);

        price = parcel.readFloat();
        rabatt = parcel.readFloat();
    }

    /**
     * Without this field, Parcel's lookup would find the inherited StandardCampaign.CREATOR and
     * return a StandardCampaign, leaving price and rabatt unread.
     */
    public static final Parcelable.Creator<PriceCampaignWithoutLabel> CREATOR =
            new Parcelable.Creator<PriceCampaignWithoutLabel>() {
                public PriceCampaignWithoutLabel createFromParcel(Parcel in) {
                    return new PriceCampaignWithoutLabel(in);
                }

                @Override
                public PriceCampaignWithoutLabel[] newArray(int size) {
                    return new PriceCampaignWithoutLabel[size];
                }
            };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Order must stay price then rabatt, matching the reads in the Parcel constructor.
        out.writeFloat(price);
        out.writeFloat(rabatt);
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getRabatt() {
        return rabatt;
    }

    public void setRabatt(float rabatt) {
        this.rabatt = rabatt;
    }

    /**
     * Liefert den Tiefpreis des Spritpreises als String mit ganzen Ct-Beträgen.
     *
     * @return
     */
    public String getTiefpreisAsString() {
        return Tankstelle.getPreisAsString(Tankstelle.getPreisGanzeCent(price));
    }

    /**
     * Liefert den Zehntel Cent Betrag des Spritpreises als String.
     *
     * @return
     */
    public String getTiefpreisZehntelCentAsString() {
        return Tankstelle.getPreisZehntelAsString(Tankstelle.getPreisZehntel(price));
    }

}
