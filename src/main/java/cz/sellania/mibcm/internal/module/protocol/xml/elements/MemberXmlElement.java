/*
 * Models a Member leaf element identified by its id attribute; isGroup stays false.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements;

/**
 * <Member id="contactId" index="2" type="aaa">
 */
public class MemberXmlElement extends BaseXmlElement {

    public MemberXmlElement() {
        attributes.put("id", null);
    }

    @Override
    public String toString() {
        return "Member: id: " + this.attributes.get("id");
    }

    /**
     * Returns null when no id was parsed, whereas getNameAttributeValue throws in that case
     * because it calls toString on the null seed.
     */
    public String getId() {
        return (String) this.attributes.get("id");
    }

    @Override
    public String getNameAttributeValue() {
        return this.attributes.get("id").toString();
    }

    @Override
    public String getSimpleJavaType() {
        return null;
    }
}
