package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of binary data.
 * 
 *
 */
public class BinaryXmlElement extends NamedXmlElement {
    /**
     * contentType starts as null until a value is stored.
     */
    public BinaryXmlElement() {
        super();
        attributes.put("contentType", null);
    }

    /**
     * Gets a content type of binary data field.
     * 
     * @pre -
     * @post Returns content type of binary data field.
     * 
     * @return Content type of binary data field.
     */
    public String getContentType() {
        return (String) attributes.get("contentType");
    }

    @Override
    public String toString() {
        return "Binary: name:" + attributes.get("name") + ", contentType: "
                + attributes.get("contentType");
    }

    /**
     * Binary content is carried as a String.
     */
    @Override
    public String getSimpleJavaType() {
        return String.class.getSimpleName();
    }

}
