package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.ResultXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element of output parameters
 * of method.
 * 
 *
 */
public class OutXmlElementFactory extends
        BaseXmlElementFactory<ResultXmlElement> {

    /**
     * The product here is a ResultXmlElement, filled from xpp's current state.
     */
    @Override
    public ResultXmlElement create(XmlPullParser xpp) {
        ResultXmlElement m = new ResultXmlElement();
        m.setAttributes(xpp);
        return m;
    }

}
