/*
 * Documents an Enumeration element by listing its values in order, each followed by ", ", so
 * values A and B give "A, B, ".
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;

public class EnumerationJava extends BaseJavaType<EnumerationXmlElement> {

    public EnumerationJava(EnumerationXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb)  {
        for (String possibVal: xmlType.getValues()) {
           sb.append(possibVal).append( ", ");
        }
    }
}
