/*
 * Builds a new TextXmlElement on each call, constructing it and then applying the parser through
 * setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TextXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element of text.
 * 
 *
 */
public class TextXmlElementFactory extends BaseXmlElementFactory<TextXmlElement> {

    @Override
    public TextXmlElement create(XmlPullParser xpp) {
        TextXmlElement t = new TextXmlElement();
        // Follows construction, so the regExp key that the constructor added is present when the
        // parser is applied.
        t.setAttributes(xpp);
        return t;
    }

}
