/*
 * Models a Result group element with a url key seeded as null; both its name and type getters
 * return null.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements;

public class ResultXmlElement extends BaseXmlElement {

    public ResultXmlElement(){
        isGroup = true;
        attributes.put("url", null);
    }

    @Override
    public String getNameAttributeValue() {
        return null;
    }

    @Override
    public String getSimpleJavaType() {
        return null;
    }
}
