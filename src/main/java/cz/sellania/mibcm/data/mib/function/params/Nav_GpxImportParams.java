/*
 * Parameters for the Nav_GpxImport call: a File wrapped as a BinType, an import Type from
 * TypeNav_GpxImport wrapped as an EnmType, and a Name as text.
 */
package cz.sellania.mibcm.data.mib.function.params;

import cz.sellania.mibcm.data.mib.function.types.TypeNav_GpxImport;
import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.BinType;
import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.EnmType;
import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.TxtType;

public final class Nav_GpxImportParams extends BaseFunctionParams {

    public Nav_GpxImportParams() {
        super("Nav_GpxImport");
    }

    /**
     * The file arrives as a String; BinType decides how it is represented in the parameter.
     */
    public void setFile(String param) {
        parameters.put("File", new BinType("File", param));
    }

    public String getFile() {
        return (String) parameters.get("File").getAttributeValue();
    }

    public void setType(TypeNav_GpxImport param) {
        parameters.put("Type", new EnmType("Type", param));
    }

    /**
     * The cast holds only because setType is the sole writer of the "Type" key; an unset Type
     * throws NullPointerException.
     */
    public TypeNav_GpxImport getType() {
        return (TypeNav_GpxImport) parameters.get("Type").getAttributeValue();
    }

    public void setName(String param) {
        parameters.put("Name", new TxtType("Name", param));
    }

    /**
     * Like the other getters, this fails with NullPointerException when its setter was not called.
     */
    public String getName() {
        return (String) parameters.get("Name").getAttributeValue();
    }
}
