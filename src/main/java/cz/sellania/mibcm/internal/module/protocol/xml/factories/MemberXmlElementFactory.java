/*
 * Builds a new MemberXmlElement on each call. EnumerationXmlElement.getValues later collects these
 * members' ids from its nested elements.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.MemberXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element enumeration members.
 * 
 *
 */
public class MemberXmlElementFactory extends
        BaseXmlElementFactory<MemberXmlElement> {

    @Override
    public MemberXmlElement create(XmlPullParser xpp) {
        MemberXmlElement m = new MemberXmlElement();
        // Applies the parser only after construction, matching the order the other factories use.
        m.setAttributes(xpp);
        return m;
    }

}
