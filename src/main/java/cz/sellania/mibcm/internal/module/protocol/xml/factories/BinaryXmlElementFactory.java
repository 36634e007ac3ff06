/*
 * Builds a new BinaryXmlElement on each call, constructing it before the parser is applied through
 * setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.BinaryXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element binary data.
 *
 */
public class BinaryXmlElementFactory extends
        BaseXmlElementFactory<BinaryXmlElement> {

    @Override
    public BinaryXmlElement create(XmlPullParser xpp) {
        BinaryXmlElement e = new BinaryXmlElement();
        // Follows construction, so the contentType key that the constructor added is already
        // present when the parser is applied.
        e.setAttributes(xpp);
        return e;
    }

}
