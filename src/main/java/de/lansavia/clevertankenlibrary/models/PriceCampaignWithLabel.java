/*
 * Campaign subtype that adds a price and a discount value (rabatt) to the common campaign data and
 * carries them across Android Parcels. The Parcel constructor reads the nine base values, then
 * cachedHtml, then price and rabatt. writeToParcel lets Campaign write its part first and appends
 * the two floats, so both sides rely on Campaign.writeToParcel producing exactly that leading
 * sequence. For display, the price is split into whole cents and tenth cents through static
 * helpers on Tankstelle.
 */
package de.lansavia.clevertankenlibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PriceCampaignWithLabel extends Campaign {

    private static final long serialVersionUID = -1626706395197886532L;

    private float price;
    private float rabatt;

    public PriceCampaignWithLabel(String campaignId,
                                  Campaign.CampaignType campaignType,
                                  String logoUrl, String htmlUrl,
                                  String textHeaderColor,
                                  Date from, Date until,
                                  boolean isTimeBound,
                                  float price, float rabatt, boolean isMirrorlinkCompliant) {
        super(campaignId, campaignType, logoUrl, htmlUrl, textHeaderColor, from, until, isTimeBound, isMirrorlinkCompliant);
        this.price = price;
        this.rabatt = rabatt;
    }

    /**
     * Reads positionally; the two readInt calls become isTimeBound and isMirrorlinkCompliant, with
     * any non-zero value meaning true, and a new field needs its read and write added at the same
     * position.
     */
    public PriceCampaignWithLabel(Parcel parcel) {
        super(parcel.readString(),
                (CampaignType) parcel.readSerializable(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                (Date) parcel.readSerializable(),
                (Date) parcel.readSerializable(),
                parcel.readInt() != 0,
                parcel.readInt() != 0);

        cachedHtml = parcel.readString();
        price = parcel.readFloat();
        rabatt = parcel.readFloat();
    }

    /**
     * Android looks up this public static field by name to rebuild instances of exactly this class
     * from a Parcel.
     */
    public static final Parcelable.Creator<PriceCampaignWithLabel> CREATOR =
            new Parcelable.Creator<PriceCampaignWithLabel>() {
                public PriceCampaignWithLabel createFromParcel(Parcel in) {
                    return new PriceCampaignWithLabel(in);
                }

                @Override
                public PriceCampaignWithLabel[] newArray(int size) {
                    return new PriceCampaignWithLabel[size];
                }
            };


    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after super's data so the Parcel constructor can read them last, price before
        // rabatt.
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
