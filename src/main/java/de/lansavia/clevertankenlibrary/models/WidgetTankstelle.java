/*
 * Wraps a station in the form used for widgets: a boolean records whether it had a campaign, and
 * create builds instances from a station.
 */
package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.SerializedName;

public class WidgetTankstelle {

    @SerializedName("hasCampaign")
    private boolean hasCampaign;

    @SerializedName("tankstelle")
    private Tankstelle tankstelle;


    /**
     * The station is stored by reference, so clearing its campaign also changes the caller's
     * object; afterwards tankstelle.hasCampaign() is false and only isHasCampaign reports the
     * original state.
     */
    public static WidgetTankstelle create(Tankstelle tankstelle) {

        WidgetTankstelle widgetTankstelle = new WidgetTankstelle();

        widgetTankstelle.tankstelle = tankstelle;
        widgetTankstelle.hasCampaign = tankstelle.hasCampaign();

        // only the flag is kept, the campaign itself is dropped
        widgetTankstelle.tankstelle.setCampagin(null);

        return widgetTankstelle;
    }

    public boolean isHasCampaign() {
        return hasCampaign;
    }

    public Tankstelle getTankstelle() {
        return tankstelle;
    }

    public void setTankstelle(Tankstelle tankstelle) {
        this.tankstelle = tankstelle;
    }
}
