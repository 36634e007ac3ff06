/*
 * Builds a new TimeXmlElement on each call, constructing it and then applying the parser through
 * setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TimeXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element of time.
 * 
 *
 */
public class TimeXmlElementFactory extends BaseXmlElementFactory<TimeXmlElement> {

    @Override
    public TimeXmlElement create(XmlPullParser xpp) {
        TimeXmlElement t = new TimeXmlElement();
        // Follows construction, so the isLocalTime key that the constructor added is present when
        // the parser is applied.
        t.setAttributes(xpp);
        return t;
    }

}
