/*
 * Result holder for a gas station query: a list of Tankstelle entries plus an optional
 * Advertisement for the list view.
 */
package de.lansavia.clevertankenlibrary.backend;

import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.advertisment.Advertisement;

import java.util.ArrayList;
import java.util.List;

public class GasStationResponse {
    /**
     * Null unless setListCampaign is called.
     */
    private Advertisement listCampaign;
    /**
     * Starts as an empty list, so getTankstelles returns non-null unless a caller sets null.
     */
    private List<Tankstelle> tankstelles = new ArrayList<>();



    public List<Tankstelle> getTankstelles() {
        return tankstelles;
    }

    public void setTankstelles(List<Tankstelle> tankstelles) {
        this.tankstelles = tankstelles;
    }

    public Advertisement getListCampaign() {
        return listCampaign;
    }

    public void setListCampaign(Advertisement listCampaign) {
        this.listCampaign = listCampaign;
    }
}
