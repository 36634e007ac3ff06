/*
 * Data holder for vehicle information with a stickerBits number and a type string. The number is a
 * boxed Double, so it is null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Car_vehicleInformation extends DataObject {
    private Double stickerBits;
    private String type;

    /* Constructor */
    public Car_vehicleInformation() {
    }

    public Double getStickerBits() {
        return stickerBits;
    }

    public void setStickerBits(Double stickerBits) {
        this.stickerBits = stickerBits;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
