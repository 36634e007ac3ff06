/*
 * Builds the doc-comment text for a Relative element from its limits, their labels and its
 * resolution.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.RelativeXmlElement;

public class RelativeJava extends BaseJavaType<RelativeXmlElement>  {

    public RelativeJava(RelativeXmlElement xmlType) {
        super(xmlType);
    }

    @Override
    protected void addBody(StringBuilder sb)  {
        sb
            .append("min: ").append(xmlType.getMin())
            .append("minLabel: ").append(xmlType.getMinLabel());
        // The max value is appended only when present, while maxLabel and resolution are always
        // appended after it.
        if(null != xmlType.getMax()){
            sb
                .append("max: ").append(xmlType.getMax());
        }
        sb
            .append("maxLabel: ").append(xmlType.getMaxLabel())
            .append("resolution: ").append(xmlType.getResolution());
    }
}
