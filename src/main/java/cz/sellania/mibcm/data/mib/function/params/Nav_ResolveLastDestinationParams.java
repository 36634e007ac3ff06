/*
 * Parameters for the Nav_ResolveLastDestination call, carrying a numeric id wrapped as an AbsType.
 */
package cz.sellania.mibcm.data.mib.function.params;

import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.AbsType;

public final class Nav_ResolveLastDestinationParams extends BaseFunctionParams {

    public Nav_ResolveLastDestinationParams() {
        super("Nav_ResolveLastDestination");
    }

    public void setId(double param) {
        parameters.put("id", new AbsType("id", param));
    }

    /**
     * Unboxes the stored Double; throws NullPointerException when setId has not been called.
     */
    public double getId() {
        return (Double) parameters.get("id").getAttributeValue();
    }
}
