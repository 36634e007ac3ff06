/*
 * Documents an Activity element as a flag; the body is the fixed text "true|false", whatever the
 * element's attributes are.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.ActivityXmlElement;

public class ActivityJava extends BaseJavaType<ActivityXmlElement>  {

    public ActivityJava(ActivityXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb) {
        sb.append("true|false");
    }
}
