/*
 * Holds the display data of one campaign as a value set once in the constructor: logo and HTML
 * URLs, header text and color, an id, a type and a flag, all read through getters. The type
 * arrives as a String and is converted on construction, while the header color is normalized only
 * when read.
 */
package de.lansavia.clevertankenlibrary.models;

public class GlobaleKampagne {

    private String logoUrl;
    private String htmlUrl;
    private String textHeader;
    private String textHeaderColor;
    private String campaignId;
    private Campaign.CampaignType campaignType;
    private boolean isMirrorlinkCompliant;

    public GlobaleKampagne(String logoUrl,
                           String htmlUrl,
                           String textHeader,
                           String textHeaderColor,
                           String campaignId,
                           String campaignType,
                           boolean isMirrorlinkCompliant) {
        this.logoUrl = logoUrl;
        this.htmlUrl = htmlUrl;
        this.textHeader = textHeader;
        this.textHeaderColor = textHeaderColor;
        this.campaignId = campaignId;
        // The raw type string is converted once here through Campaign.CampaignType.from, so
        // getCampaignType never parses again.
        this.campaignType = Campaign.CampaignType.from(campaignType);
        this.isMirrorlinkCompliant = isMirrorlinkCompliant;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getTextHeader() {
        return textHeader;
    }

    public String getTextHeaderColor() {
        // Adds a leading '#' only when it is missing: 'FF8800' and '#FF8800' both give '#FF8800'.
        // textHeaderColor must not be null, since startsWith is called on it.
        if (textHeaderColor.startsWith("#"))
            return textHeaderColor;

        return "#" + textHeaderColor;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public Campaign.CampaignType getCampaignType() {
        return campaignType;
    }

    public boolean isMirrorlinkCompliant() {
        return isMirrorlinkCompliant;
    }
}
