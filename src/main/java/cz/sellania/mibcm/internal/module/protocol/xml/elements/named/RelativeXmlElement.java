package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of relative value.
 * 
 *
 */
public class RelativeXmlElement extends NamedXmlElement {

    /**
     * All five keys start as null. min and max are kept apart from their labels.
     */
    public RelativeXmlElement() {
        super();
        attributes.put("min", null);
        attributes.put("max", null);
        attributes.put("minLabel", null);
        attributes.put("maxLabel", null);
        attributes.put("resolution", null);
    }

    /**
     * Gets min value.
     * 
     * @pre -
     * @post Returns min value.
     * 
     * @return Min value.
     */
    public String getMin() {
        // The cast fails if something other than a String is stored under the key.
        return (String) attributes.get("min");
    }

    /**
     * Gets max value.
     * 
     * @pre -
     * @post Returns max value.
     * 
     * @return Max value.
     */
    public String getMax() {
        return (String) attributes.get("max");
    }

    /**
     * Gets label of min value.
     * 
     * @pre -
     * @post Returns label of min value.
     * 
     * @return Label of min value.
     */
    public String getMinLabel() {
        return (String) attributes.get("minLabel");
    }

    /**
     * Gets label of max value.
     * 
     * @pre -
     * @post Returns label of max value.
     * 
     * @return Label of max value.
     */
    public String getMaxLabel() {
        return (String) attributes.get("maxLabel");
    }

    /**
     * Gets resolution of value.
     * 
     * @pre -
     * @post Returns resolution of value.
     * 
     * @return Resolution of value.
     */
    public String getResolution() {
        return (String) attributes.get("resolution");
    }

    /**
     * Unlike the other elements, the name attribute is not printed.
     */
    @Override
    public String toString() {

        return " Relative: min:" + attributes.get("min") + ", max: "
                + attributes.get("max") + ", minLabel: "
                + attributes.get("minLabel") + ", maxLabel: "
                + attributes.get("maxLabel") + ", resolution: "
                + attributes.get("resolution");
    }

    /**
     * A relative value maps to float, while Absolute maps to double.
     */
    @Override
    public String getSimpleJavaType() {
        return float.class.getSimpleName();
    }

}
