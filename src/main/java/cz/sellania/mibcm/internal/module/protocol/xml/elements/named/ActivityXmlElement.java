/*
 * Describes an activity element that adds no attributes of its own and maps to the Java type
 * boolean; its toString output shows only the name.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of activity.
 *
 */
public class ActivityXmlElement extends NamedXmlElement {
	
    @Override
    public String toString() {
        return "Activity: name:" + attributes.get("name");
    }
	
    @Override
	public String getSimpleJavaType(){
		// Yields "boolean", the simple name of the primitive class.
		return boolean.class.getSimpleName();
	}

}
