package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of time.
 * 
 *
 */
public class TimeXmlElement extends NamedXmlElement {
    /**
     * isLocalTime starts as null until a value is stored.
     */
    public TimeXmlElement() {
        super();
        attributes.put("isLocalTime", null);
    }

    /**
     * Gets a attribute from where it is possible to decide if it is local time.
     * 
     * @pre -
     * @post Returns attribute from where it is possible to decide if it is
     *       local time.
     * 
     * @return Attribute from where it is possible to decide if it is local
     *         time.
     */
    public String getIsLocalTime() {
        // The flag is returned as text, not converted to a boolean. Null means it was never set.
        return (String) attributes.get("isLocalTime");
    }

    @Override
    public String toString() {
        return "Time: name: " + attributes.get("name") + ", isLocalTime: "
                + attributes.get("isLocalTime");
    }

    /**
     * Time values are carried as a String.
     */
    @Override
    public String getSimpleJavaType() {
        return String.class.getSimpleName();
    }

}
