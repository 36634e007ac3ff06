/*
 * Base type for advertising campaigns. It carries an id, a type, an HTML URL, header styling, a
 * show-counter flag and two expiry dates. Subclasses build it through the constructor and write it
 * to a Parcel. Remaining time is shown as an HH:MM:SS countdown that stops at zero. isOutdated
 * checks only the extended expiry, so a campaign stays current past validUntil until
 * validUntilExtended passes. applyTextHeaderColor is a static helper that sets a TextView colour
 * from a hex code that may lack its leading '#'.
 */
package de.lansavia.clevertankenlibrary.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import de.lansavia.clevertankenlibrary.tools.Logger;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Parcelable and Serializable both, but no Parcel constructor or CREATOR is declared here.
 */
public abstract class Campaign implements Parcelable, Serializable {

    private static final long serialVersionUID = 138846980537578275L;
    private static final String TAG = Campaign.class.getSimpleName();
    protected String campaignId;
    protected CampaignType campaignType;
    protected String htmlUrl;
    protected String logoHeader;
    protected String textHeaderColor;
    /**
     * The first expiry, used by getValidUntilFormatted and toString.
     */
    protected Date validUntil;
    /**
     * The later expiry, the only one isOutdated consults.
     */
    protected Date validUntilExtended;

    /**
     * The initial false is always overwritten by the constructor argument.
     */
    protected boolean isMirrorLinkCompliant = false;
    protected boolean showCounter;
    /**
     * Filled only by setCachedHtml; it is written to the parcel along with the other fields.
     */
    protected String cachedHtml;

    public Campaign(String campaignId, CampaignType campaignType, String htmlUrl,
                    String logoHeader, String textColor, Date validUntil, Date validUntilExtended,
                    boolean showCounter, boolean isMirrorLinkCompliant) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.htmlUrl = htmlUrl;
        this.logoHeader = logoHeader;
        this.textHeaderColor = textColor;
        this.validUntil = validUntil;
        this.validUntilExtended = validUntilExtended;
        this.showCounter = showCounter;
        this.isMirrorLinkCompliant = isMirrorLinkCompliant;
    }

    public enum CampaignType {
        STANDARD("standard_campaign"),
        PRICE_WO_LABEL("price_campaign_without_pricelabel"),
        PRICE_W_LABEL("price_campaign_with_pricelabel");

        private String strId;

        CampaignType(String strId) {
            this.strId = strId;
        }

        public String getStrId() {
            return strId;
        }

        /**
         * Matches the server string exactly. For example, "price_campaign_with_pricelabel" gives
         * PRICE_W_LABEL, and any other text gives null. A null argument throws
         * NullPointerException at the first equals.
         */
        public static CampaignType from(String type) {
            if (type.equals(STANDARD.strId)) return STANDARD;
            if (type.equals(PRICE_WO_LABEL.strId)) return PRICE_WO_LABEL;
            if (type.equals(PRICE_W_LABEL.strId)) return PRICE_W_LABEL;

            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.campaignId);
        dest.writeSerializable(this.campaignType);
        dest.writeString(this.htmlUrl);
        dest.writeString(this.logoHeader);
        dest.writeString(this.textHeaderColor);
        dest.writeSerializable(this.validUntil);
        dest.writeSerializable(this.validUntilExtended);
        dest.writeInt(this.showCounter ? 1 : 0);
        dest.writeString(this.cachedHtml);
        dest.writeInt(this.isMirrorLinkCompliant ? 1 : 0);
    }

    public String getCampaignId() {
        return campaignId;
    }

    public CampaignType getCampaignType() {
        return campaignType;
    }

    public void setCampaignType(CampaignType campaignType) {
        this.campaignType = campaignType;
    }

    public boolean getShowCounter() {
        return showCounter;
    }

    public void setShowCounter(boolean showCounter) {
        this.showCounter = showCounter;
    }

    public String getLogoHeader() {
        return logoHeader;
    }

    public void setLogoHeader(String logoHeader) {
        this.logoHeader = logoHeader;
    }

    public String getTextHeaderColor() {
        return textHeaderColor;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public Date getValidUntilExtended() {
        return validUntilExtended;
    }

    public void setValidUntilExtended(Date validUntilPlus) {
        this.validUntilExtended = validUntilPlus;
    }

    public String getCachedHtml() {
        return cachedHtml;
    }

    public void setCachedHtml(String cachedHtml) {
        this.cachedHtml = cachedHtml;
    }

    public String getValidUntilFormatted() {
        return (getValidUntilFormatted(validUntil));
    }

    public String getValidUntilExtendedFormatted() {
        return (getValidUntilFormatted(validUntilExtended));
    }

    /**
     * Liefert die Restzeit im Format HH:MM:SS bis zum angegebenen Datum
     */
    public String getValidUntilFormatted(Date date) {
        // Takes the difference in milliseconds from now. A null date makes Joda use the current
        // instant, so the result is "00:00:00".
        DateTime now = DateTime.now();
        DateTime valid = new DateTime(date);
        long intDiff = valid.getMillis() - now.getMillis();
        // Period built from milliseconds fills only hour, minute, second and millisecond fields.
        // For example, 90,061,000 ms prints as "25:01:01", and hours can go past 24.
        Period p = new Period(intDiff);
        // A date already in the past would give a negative period, so it is clamped to zero.
        if (intDiff < 0) {
            p = Period.ZERO;
        }

        PeriodFormatterBuilder builderTime = new PeriodFormatterBuilder();
        // Two-digit minimum with zeros always printed gives fixed-width output such as "00:05:09"
        // even when the hours are zero.
        builderTime.minimumPrintedDigits(2)
                .printZeroAlways().appendHours()
                .appendSeparator(":")
                .appendMinutes()
                .appendSeparator(":")
                .appendSeconds();

        PeriodFormatter fmt = builderTime.toFormatter();
        return (p.toString(fmt));

    }

    public boolean isMirrorLinkCompliant() {
        return isMirrorLinkCompliant;
    }

    public boolean isOutdated() {
        // Requires validUntilExtended to be set. It is true once that extended date lies before
        // the current time, regardless of validUntil.
        return (getValidUntilExtended().before(DateTime.now().toDate()));
    }


    /**
     * Null or empty codes leave the view unchanged. A bare code such as "FF0000" gets a '#' prefix
     * before parsing.
     */
    public static void applyTextHeaderColor(String colorCode, int defaultColor, TextView textView) {
        if (TextUtils.isEmpty(colorCode)) {
            Logger.debug(TAG, "text header color is empty");
            return;
        }
        String prefix = "#";
        if (!colorCode.startsWith(prefix)) {
            colorCode = prefix + colorCode;
        }
        try {
            textView.setTextColor(Color.parseColor(colorCode));
        } catch (IllegalArgumentException e) {
            Logger.debug(TAG, "illegal color: " + colorCode);
            // A default of 0 means no fallback, so an unparsable code leaves the current colour in
            // place.
            if (defaultColor != 0) {
                textView.setTextColor(defaultColor);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        Campaign that = (Campaign) o;
        // Equality rests on htmlUrl alone, matching hashCode.
        return that.htmlUrl.equals(this.htmlUrl);
    }

    @Override
    public int hashCode() {
        return htmlUrl != null ? htmlUrl.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only the time of day of validUntil in the default zone, plus the enum constant
        // name, as "[HH:mm:ss-TYPE]".
        DateTimeFormatterBuilder time = new DateTimeFormatterBuilder()
                .appendHourOfDay(2)
                .appendLiteral(":")
                .appendMinuteOfHour(2)
                .appendLiteral(":")
                .appendSecondOfMinute(2);

        return String.format("[%s-%s]", new DateTime(validUntil).toString(time.toFormatter()),
                this.campaignType.toString());
    }

    /**
     * Same format as toString, but for validUntilExtended.
     */
    public String toStringExtended() {
        DateTimeFormatterBuilder time = new DateTimeFormatterBuilder()
                .appendHourOfDay(2)
                .appendLiteral(":")
                .appendMinuteOfHour(2)
                .appendLiteral(":")
                .appendSecondOfMinute(2);

        return String.format("[%s-%s]", new DateTime(validUntilExtended).toString(time.toFormatter()),
                this.campaignType.toString());
    }
}
