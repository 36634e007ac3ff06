package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.OutXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element of result of method.
 * 
 *
 */
public class ResultXmlElementFactory extends
        BaseXmlElementFactory<OutXmlElement> {

    /**
     * The product here is an OutXmlElement, filled from xpp's current state.
     */
    @Override
    public OutXmlElement create(XmlPullParser xpp) {
        OutXmlElement m = new OutXmlElement();
        m.setAttributes(xpp);
        return m;
    }

}
