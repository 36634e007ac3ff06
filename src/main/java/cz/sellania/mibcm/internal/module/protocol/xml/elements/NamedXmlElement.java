/*
 * Base for leaf elements identified by a name attribute, seeded as null until parsed.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements;

public abstract class NamedXmlElement extends BaseXmlElement {

    public NamedXmlElement() {
        attributes.put("name", null);
    }

    @Override
    public String getNameAttributeValue() {
        return this.attributes.get("name").toString();
    }

    /**
     * Takes the first three letters of the runtime class name, so an AbsoluteXmlElement gives
     * "AbsType".
     */
    public String getJavaEquivalentType(){
        final String simpleClass =  this.getClass().getSimpleName();
        return simpleClass.substring(0, 3) + "Type";
    }
}
