/*
 * Documents a Time element by whether it is local time, appending the isLocalTime value right
 * after the label.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TimeXmlElement;

public class TimeJava extends BaseJavaType<TimeXmlElement>  {

    public TimeJava(TimeXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb) {
        sb.append("isLocalTime").append(xmlType.getIsLocalTime());
    }
}
