/*
 * Builds a new EnumerationXmlElement on each call by constructing it and then applying the parser
 * through setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element enumeration.
 *
 */
public class EnumerationXmlElementFactory extends
        BaseXmlElementFactory<EnumerationXmlElement> {

    @Override
    public EnumerationXmlElement create(XmlPullParser xpp) {
        // The constructor sets the group flag before the parser is applied, so the returned
        // element is always flagged as a group.
        EnumerationXmlElement e = new EnumerationXmlElement();
        e.setAttributes(xpp);
        return e;
    }

}
