/*
 * Models a Function group element, whose parsed children are added to it and which is identified
 * by its url attribute.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements;

/**
 * Function is deeper on path <br>
 * mib-object/definitions
 * </br>
 */
public class FunctionXmlElement extends BaseXmlElement {

    /**
     * The url key starts as null until setAttributes overwrites it, and both getters call toString
     * on it, so they throw until a url is parsed.
     */
    public FunctionXmlElement() {
        isGroup = true;
        attributes.put("url", null);
    }

    @Override
    public String getSimpleJavaType() {
        return this.attributes.get("url").toString();
    }

    @Override
    public String getNameAttributeValue() {
        return this.attributes.get("url").toString();
    }

    @Override
    public String toString() {
        return "Function url: " + this.attributes.get("url");
    }
}
