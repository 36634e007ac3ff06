/*
 * Documents a Text element by its regExp attribute value, appended after the label "regExp: ".
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TextXmlElement;

public class TextJava extends BaseJavaType<TextXmlElement>  {

    public TextJava(TextXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb){
        sb.append("regExp: ").append(xmlType.getRegExp());
    }
}
