/*
 * Builds a new ActivityXmlElement on each call, first constructing it and then applying the given
 * parser through setAttributes.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.factories;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.ActivityXmlElement;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class representing factory for manufacturing xml element activity.
 *
 */
public class ActivityXmlElementFactory extends BaseXmlElementFactory<ActivityXmlElement> {

	@Override
	public ActivityXmlElement create(XmlPullParser xpp) {
		ActivityXmlElement e = new ActivityXmlElement();
		// The activity element adds no keys of its own, so only the inherited attribute set is
		// present here.
		e.setAttributes(xpp);
		return e;
	}

}
