package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of value of absolute variable.
 * 
 *
 */
public class AbsoluteXmlElement extends NamedXmlElement {
    /**
     * Each key starts mapped to null, so a getter returns null for any attribute that was never
     * given a value.
     */
    public AbsoluteXmlElement() {
        super();
        attributes.put("min", null);
        attributes.put("max", null);
        attributes.put("unit", null);
        attributes.put("resolution", null);
    }

    /**
     * Gets min value of variable.
     * 
     * @pre -
     * @post Returns minimal value of variable.
     * 
     * @return Minimal value of variable.
     */
    public String getMin() {
        // Values are kept as raw text, not parsed as numbers. The cast fails if something other
        // than a String is stored under the key.
        return (String) attributes.get("min");
    }

    /**
     * Gets max value of variable.
     * 
     * @pre -
     * @post Returns maximal value of variable.
     * 
     * @return Maximal value of variable.
     */
    public String getMax() {
        return (String) attributes.get("max");
    }

    /**
     * Gets unit of value of variable.
     * 
     * @pre -
     * @post Returns unit of variable.
     * 
     * @return A Unit of variable.
     */
    public String getUnit() {
        return (String) attributes.get("unit");
    }

    /**
     * Gets resolution with change of value of variable.
     * 
     * @pre -
     * @post Returns resolution with change of variable.
     * 
     * @return Resolution of variable.
     */
    public String getResolution() {
        return (String) attributes.get("resolution");
    }

    /**
     * The variable maps to a primitive double, while its limits stay as strings.
     */
    @Override
    public String getSimpleJavaType() {
        return double.class.getSimpleName();
    }

    /**
     * Intended for logging. Unset attributes print as "null".
     */
    @Override
    public String toString() {
        return "Absolute: name = " + attributes.get("name") + ", min = "
                + attributes.get("min") + ", max = " + attributes.get("max")
                + ", unit = " + attributes.get("unit") + ", resolution = "
                + attributes.get("resolution");
    }

}
