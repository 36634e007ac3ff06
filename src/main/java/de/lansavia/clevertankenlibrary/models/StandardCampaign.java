/*
 * Campaign subtype that adds list, map and map-detail logos and a header text, with Parcel support
 * layered over Campaign's. The Parcel constructor reads the nine values passed to the Campaign
 * constructor, then cachedHtml, then the four own strings and textHeaderColor, while writeToParcel
 * appends those five strings after Campaign's output. Campaign.writeToParcel must therefore supply
 * exactly the leading values read here. PriceCampaignWithoutLabel appends its own floats after all
 * of these.
 */
package de.lansavia.clevertankenlibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class StandardCampaign extends Campaign {

    private static final long serialVersionUID = -3736092854136310447L;
    /**
     * Subclasses declare their own CREATOR, because Parcel would otherwise find this one through
     * inheritance and build a StandardCampaign.
     */
    public static final Parcelable.Creator<StandardCampaign> CREATOR =
            new Parcelable.Creator<StandardCampaign>() {
                public StandardCampaign createFromParcel(Parcel in) {
                    return new StandardCampaign(in);
                }
                public StandardCampaign[] newArray(int size) {
                    return new StandardCampaign[size];
                }
            };

    private String logoList;
    private String logoMap;
    private String logoMapDetail;
    private String textHeader;

    public StandardCampaign(String campaignId,
                            CampaignType campaignType,
                            String logoUrl, String htmlUrl,
                            Date from, Date until,
                            boolean isTimeBound,
                            String logoList, String logoMap, String logoMapDetail,
                            String textHeader, String textHeaderColor, boolean isMirrorlinkCompliant) {
        super(campaignId, campaignType, logoUrl, htmlUrl, textHeaderColor, from, until, isTimeBound, isMirrorlinkCompliant);

        this.logoList = logoList;
        this.logoMap = logoMap;
        this.logoMapDetail = logoMapDetail;
        this.textHeader = textHeader;
    }

    public StandardCampaign(Parcel parcel) {
        // The fifth string read becomes the header color passed to Campaign; textHeaderColor is
        // read a second time at the end because it is written again after the header text.
        super(parcel.readString(), (CampaignType) parcel.readSerializable(), parcel.readString(), parcel.readString(), parcel.readString(), (Date) parcel.readSerializable(), (Date) parcel.readSerializable(), parcel.readInt() != 0, parcel.readInt() != 0);

        cachedHtml = parcel.readString();
        logoList = parcel.readString();
        logoMap = parcel.readString();
        logoMapDetail = parcel.readString();
        textHeader = parcel.readString();
        // Overwrites the value the super constructor set with the copy written last by
        // writeToParcel.
        textHeaderColor = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(logoList);
        out.writeString(logoMap);
        out.writeString(logoMapDetail);
        out.writeString(textHeader);
        out.writeString(textHeaderColor);
    }

    public String getLogoList() {
        return logoList;
    }

    public void setLogoList(String logoList) {
        this.logoList = logoList;
    }

    public String getLogoMap() {
        return logoMap;
    }

    public void setLogoMap(String logoMap) {
        this.logoMap = logoMap;
    }

    public String getLogoMapDetail() {
        return logoMapDetail;
    }

    public void setLogoMapDetail(String logoMapDetail) {
        this.logoMapDetail = logoMapDetail;
    }

    public String getTextHeader() {
        return textHeader;
    }

    public void setTextHeader(String textHeader) {
        this.textHeader = textHeader;
    }

    /**
     * Returns the stored color unchanged; unlike GlobaleKampagne, no leading '#' is added here.
     */
    @Override
    public String getTextHeaderColor() {
        return textHeaderColor;
    }
}
