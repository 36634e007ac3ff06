package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.InXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element of input parameters
 * of method.
 * 
 *
 */
public class InXmlElementFactory extends BaseXmlElementFactory<InXmlElement> {

    /**
     * Creates a new input element on each call, filled from xpp's current state.
     */
    @Override
    public InXmlElement create(XmlPullParser xpp) {
        InXmlElement in = new InXmlElement();
        in.setAttributes(xpp);
        return in;
    }

}
