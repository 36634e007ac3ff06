/*
 * Describes an enumeration element flagged as a group, whose nested member elements supply its
 * values. Its simple Java type is its own name attribute.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.named;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.MemberXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing xml element of enumeration type with members.
 * 
 *
 */
public class EnumerationXmlElement extends NamedXmlElement {
    public EnumerationXmlElement() {
        super();
        // Sets the inherited group flag. getValues later walks the nested elements.
        isGroup = true;
    }

    /**
     * Gets a enumeration members list.
     * 
     * @pre -
     * @post Returns enumeration members list.
     * 
     * @return Enumeration members list.
     */
    public List<String> getValues() {
        List<String> list = new ArrayList<>();
        // Keeps only MemberXmlElement children, in nesting order, and skips other kinds, so an
        // element with no members gives an empty list.
        for (BaseXmlElement e : this.getNestedElements()) {
            if (e instanceof MemberXmlElement) {
                list.add(((MemberXmlElement) e).getId());
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "Enumeration: name: " + attributes.get("name");
    }

    @Override
    public String getSimpleJavaType() {
        // Uses the name attribute as the type name. If name is unset, get returns null and the
        // toString call throws NullPointerException.
        return attributes.get("name").toString();
    }

    @Override
    public String getJavaEquivalentType() {
    	return "EnmType";
    }
}
