/*
 * Parameters for the ExAc_GetToken call, carrying one text parameter named resourceID.
 */
package cz.sellania.mibcm.data.mib.function.params;

import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.TxtType;

public final class ExAc_GetTokenParams extends BaseFunctionParams {

    public ExAc_GetTokenParams() {
        super("ExAc_GetToken");
    }

    public void setResourceID(String param) {
        parameters.put("resourceID", new TxtType("resourceID", param));
    }

    /**
     * Throws NullPointerException if setResourceID was never called, because the map has no entry
     * for the key.
     */
    public String getResourceID() {
        return (String) parameters.get("resourceID").getAttributeValue();
    }
}
