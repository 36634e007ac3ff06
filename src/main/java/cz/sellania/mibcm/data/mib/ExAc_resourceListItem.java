/*
 * Mutable item for one resource, filled by ExAc_Resources.getResourcesList, with a numeric
 * remaining time, a numeric token and a string id.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class ExAc_resourceListItem extends DataObject {
    private Double remainingTime;
    private Double token;
    private String resourceID;

    /* Constructor */
    public ExAc_resourceListItem() {
    }

    public Double getremainingTime() {
        return remainingTime;
    }

    public void setremainingTime(Double remainingTime) {
        this.remainingTime = remainingTime;
    }

    public Double gettoken() {
        return token;
    }

    public void settoken(Double token) {
        this.token = token;
    }

    public String getresourceID() {
        return resourceID;
    }

    public void setresourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    @Override
    public String toString() {
        // Prints all three fields and quotes only the id, for example
        // ExAc_resourceListItem{remainingTime=30.0, token=1.0, resourceID='a'}.
        return "ExAc_resourceListItem{" +
                "remainingTime=" + remainingTime +
                ", token=" + token +
                ", resourceID='" + resourceID + '\'' +
                '}';
    }
}
