package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of text field.
 * 
 *
 */
public class TextXmlElement extends NamedXmlElement {
    /**
     * regExp starts as null until a value is stored.
     */
    public TextXmlElement() {
        super();
        attributes.put("regExp", null);
    }

    /**
     * Gets regular expression of text.
     * 
     * @pre -
     * @post Returns regular expression of text.
     * 
     * @return Regular expression of text.
     */
    public String getRegExp() {
        // Returns the pattern as text; it is not compiled here.
        return (String) attributes.get("regExp");
    }

    @Override
    public String toString() {
        return "Text: name: " + attributes.get("name") + ", regExp: "
                + attributes.get("regExp");
    }

    @Override
    public String getSimpleJavaType() {
        return String.class.getSimpleName();
    }

    /**
     * This is a fixed name, independent of the element's attributes.
     */
    @Override
    public String getJavaEquivalentType() {
    	return "TxtType";
    }
}
