/*
 * Builds a new ListEntityXmlElement on each call, constructing it and then applying the parser
 * through setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.ListEntityXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element list entity.
 *
 */
public class ListEntityXmlElementFactory extends BaseXmlElementFactory<ListEntityXmlElement> {

	@Override
	public ListEntityXmlElement create(XmlPullParser xpp) {
		ListEntityXmlElement e = new ListEntityXmlElement();
		// Follows construction, so the typeRef key that the constructor added is present when the
		// parser is applied.
		e.setAttributes(xpp);
		return e;
	}

}
