/*
 * Builds a new FunctionXmlElement for a method definition on each call. It constructs the element
 * and then applies the parser through setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.FunctionXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element method.
 * 
 *
 */
public class FunctionXmlElementFactory extends
        BaseXmlElementFactory<FunctionXmlElement> {

    @Override
    public FunctionXmlElement create(XmlPullParser xpp) {
        FunctionXmlElement f = new FunctionXmlElement();
        // Applies the parser only after the element exists, the same order every factory here
        // follows.
        f.setAttributes(xpp);
        return f;
    }

}
