/*
 * Builds the doc-comment text for an Absolute element from its range, unit and resolution.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.AbsoluteXmlElement;

public class AbsoluteJava extends BaseJavaType<AbsoluteXmlElement>  {

    public AbsoluteJava(AbsoluteXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb)  {
        sb.append("min: ").append(xmlType.getMin());
        // max is left out when absent: min 0, no max, unit sec and resolution 1 give "min: 0,
        // unit: sec, resolution: 1".
        if(null != xmlType.getMax()) {
            sb.append(", max: ").append(xmlType.getMax());
        }
        sb.append(", unit: ").append(xmlType.getUnit());
        sb.append(", resolution: ").append(xmlType.getResolution());
    }
}
