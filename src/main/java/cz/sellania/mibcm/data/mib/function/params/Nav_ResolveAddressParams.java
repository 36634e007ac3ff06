/*
 * Parameters for the Nav_ResolveAddress call, storing each address part (country, state, city,
 * postal code, street, house number) as a separate text parameter under its own key.
 */
package cz.sellania.mibcm.data.mib.function.params;

import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.TxtType;

public final class Nav_ResolveAddressParams extends BaseFunctionParams {

    public Nav_ResolveAddressParams() {
        super("Nav_ResolveAddress");
    }

    /**
     * Each part can be set on its own; parts never set are simply absent from getParams() rather
     * than present as empty values.
     */
    public void setCountry(String param) {
        parameters.put("Country", new TxtType("Country", param));
    }

    /**
     * Reading a part whose setter was not called throws NullPointerException, since the map lookup
     * returns null.
     */
    public String getCountry() {
        return (String) parameters.get("Country").getAttributeValue();
    }

    public void setState(String param) {
        parameters.put("State", new TxtType("State", param));
    }

    public String getState() {
        return (String) parameters.get("State").getAttributeValue();
    }

    public void setCity(String param) {
        parameters.put("City", new TxtType("City", param));
    }

    public String getCity() {
        return (String) parameters.get("City").getAttributeValue();
    }

    public void setPostalCode(String param) {
        parameters.put("PostalCode", new TxtType("PostalCode", param));
    }

    public String getPostalCode() {
        return (String) parameters.get("PostalCode").getAttributeValue();
    }

    public void setStreet(String param) {
        parameters.put("Street", new TxtType("Street", param));
    }

    public String getStreet() {
        return (String) parameters.get("Street").getAttributeValue();
    }

    /**
     * The key "Housenumber" is both the map key and the name given to TxtType, so setter and
     * getter must spell it identically.
     */
    public void setHousenumber(String param) {
        parameters.put("Housenumber", new TxtType("Housenumber", param));
    }

    public String getHousenumber() {
        return (String) parameters.get("Housenumber").getAttributeValue();
    }
}
