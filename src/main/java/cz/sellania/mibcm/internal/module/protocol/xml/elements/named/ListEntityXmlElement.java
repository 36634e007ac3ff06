/*
 * Describes a list entity element that adds a typeRef attribute and reports no simple Java type.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

/**
 * Class representing xml element of list entity type.
 *
 */
public class ListEntityXmlElement extends NamedXmlElement {
public ListEntityXmlElement(){
    super();
    attributes.put("typeRef", null);
}
	
	@Override
	public String toString() {
		return " ListEntity: name: "+attributes.get("name")+
				", typeRef: "+attributes.get("typeRef");
		}
	
	@Override
	public String getSimpleJavaType(){
		// Returns null, so callers of getSimpleJavaType must handle a missing type.
		return null;
	}

}
