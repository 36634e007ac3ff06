package cz.sellania.mibcm.internal.module.protocol.xml.elements;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Elements are leaves unless a subclass sets isGroup in its constructor. Subclasses preset their
 * expected attribute keys to null, so a missing attribute reads as null rather than as an absent
 * key.
 */
public abstract class BaseXmlElement {
    protected boolean isGroup = false;
    protected final Map<String, Object> attributes = new HashMap<>();
    protected final List<BaseXmlElement> nestedElements = new LinkedList<>();

    /**
     * Only group can has nested elements.
     * @return list of elements which are nested under this element.
     */
    public List<BaseXmlElement> getNestedElements() {
        return nestedElements;
    }

    /**
     * Attribute isGroup abstracts if element can have sub nested elements.
     * If true, it means we should parse next nested element, otherwise we expect
     * from next element extract some attributes from it.
     * @return boolean which contain group/node abstraction of element.
     */
    public boolean isGroup() {
        return isGroup;
    }

    public void addNestedElement(BaseXmlElement baseXmlElement) {
        nestedElements.add(baseXmlElement);
    }

    /**
     * Parse all attributes.
     * Parsed attributes are taken as key value and stored in map.
     * @param xmlParser which has value on which should be input.
     */
    public void setAttributes(XmlPullParser xmlParser) {
        // Every attribute the parser reports is stored, and it replaces the preset null for that
        // key. Attributes missing from the tag keep their preset null. A repeated call overwrites
        // the earlier values.
        for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
            String attribute = xmlParser.getAttributeName(i);
            String value = xmlParser.getAttributeValue(i);
            if(attribute.contains(attribute)) {
                attributes.put(attribute, value);
            }
        }
    }

    /**
     * @return value of <code>name</code> or <code>id</code>
     */
    public abstract String getNameAttributeValue();

    /**
     * @return simple java metadata type (String, number, etc.) from enum.
     */
    public abstract String getSimpleJavaType();
}
