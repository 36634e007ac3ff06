/*
 * Documents a Binary element by its content type, followed by a note that the data is carried as a
 * base64 string.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.BinaryXmlElement;

public class BinaryJavaType extends BaseJavaType<BinaryXmlElement> {

    public BinaryJavaType(BinaryXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb) {
        sb.append("contentType: ").append(xmlType.getContentType())
                .append("data encoded as base64 string.");
    }
}
