package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Holds one String. The accessors capitalize it as VIN, while the field is vIN.
 */
public class vehicleIdenticationNumber extends DataObject {


    private String vIN;

    public String getVIN() {
        return vIN;
    }

    public void setVIN(String vIN) {
        this.vIN = vIN;
    }
}
