/*
 * Builds a new RelativeXmlElement on each call by constructing it and then applying the parser
 * through setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.RelativeXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element of relative value.
 * 
 *
 */
public class RelativeXmlElementFactory extends
        BaseXmlElementFactory<RelativeXmlElement> {

    @Override
    public RelativeXmlElement create(XmlPullParser xpp) {
        RelativeXmlElement r = new RelativeXmlElement();
        // Follows construction, so the min, max, minLabel, maxLabel and resolution keys already
        // exist when the parser is applied.
        r.setAttributes(xpp);
        return r;
    }

}
