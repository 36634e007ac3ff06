package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing template factory for manufacturing xml element from xml mib type.
 * 
 *
 * @param <T>
 *            Xml element type to manufacture.
 */
public abstract class BaseXmlElementFactory<T extends BaseXmlElement> {

    /**
     * Method for manufacturing xml element from xml mib type.
     * 
     * @pre XML parser must contain correct definition of mib type.
     * @post Returns xml element for correct mib type.
     * 
     * @param xpp
     *            XML parser of mib xml file.
     * @return Xml element from xml mib type.
     */
    public abstract T create(XmlPullParser xpp);

}
