/*
 * Builds a ServiceBeacon from an XML string by walking the pull-parser events and copying the
 * seven attributes of a ServiceBeacon start tag into a new beacon. All other tags and text are
 * skipped. The constructor creates one namespace-aware parser, and every parse call reuses it, so
 * calls must not overlap.
 */
package cz.sellania.mibcm.internal.module.discovery.helper;

import cz.sellania.mibcm.internal.module.discovery.data.ServiceBeacon;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceBeaconTagReader {

    private XmlPullParserFactory factory;
    private XmlPullParser xmlPullParser;

    public ServiceBeaconTagReader()
    {
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlPullParser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public ServiceBeacon parse(String xmlContent) throws XmlPullParserException, IOException {
        ServiceBeacon result = null;
        // setInput resets the parser to the new content, which lets the same instance serve each
        // call.
        xmlPullParser.setInput(new StringReader(xmlContent));

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // Each ServiceBeacon tag replaces the previous result, so the last one wins;
                    // with none, null is returned.
                    if (xmlPullParser.getName().equals("ServiceBeacon")) {
                        result = new ServiceBeacon();
                        // attributes are only available at the start tag
                        result.setId(xmlPullParser.getAttributeValue(null, "id"));
                        // An attribute missing from the tag leaves that field null.
                        result.setDescription(xmlPullParser.getAttributeValue(null, "description"));
                        result.setAddress(xmlPullParser.getAttributeValue(null, "address"));
                        result.setEnvelope(xmlPullParser.getAttributeValue(null, "envelope"));
                        result.setService(xmlPullParser.getAttributeValue(null, "service"));
                        result.setStatus(xmlPullParser.getAttributeValue(null, "status"));
                        result.setVersion(xmlPullParser.getAttributeValue(null, "version"));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    break;
            }

            // Malformed XML makes next throw XmlPullParserException, which goes to the caller.
            eventType = xmlPullParser.next();
        }

        return result;
    }
}
