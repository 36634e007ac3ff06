/*
 * Builds a new AbsoluteXmlElement on each call by constructing it and then applying the parser
 * through setAttributes. No state is kept between calls.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.AbsoluteXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element absolute.
 * 
 *
 */
public class AbsoluteXmlElementFactory extends
        BaseXmlElementFactory<AbsoluteXmlElement> {

    @Override
    public AbsoluteXmlElement create(XmlPullParser xpp) {
        AbsoluteXmlElement e = new AbsoluteXmlElement();
        // Runs after the constructor has added the min, max, unit and resolution keys, so the
        // parser is applied to that full key set.
        e.setAttributes(xpp);
        return e;
    }

}
