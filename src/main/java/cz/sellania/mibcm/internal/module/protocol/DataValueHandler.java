/*
 * Reads value elements from a pull-parser stream into ObjectValue trees. parseObjectData steps
 * through child start tags and dispatches on each tag name to a create method. Each create method
 * reads the name, state and val attributes, then consumes events up to its first end tag, so the
 * loop picks up at the next sibling. Obj and Alt elements recurse into parseObjectData, and List
 * and Elem tags gather nested ObjectValues under the list's name. Debug output always goes to
 * standard output and also to an optional static handler.
 */
package cz.sellania.mibcm.internal.module.protocol;

import cz.sellania.mibcm.internal.module.Logger;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.AbsoluteValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.AbstractValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.ActivityValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.AlternativeValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.EnumValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.RelativeValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.TextValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.TimeValue;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class for data value interpreting, Android dependent.
 */

public class DataValueHandler {

    /**
     * These are attribute names shared by all element kinds and handled by fillAbstract.
     */
    private static final String ATR_NAME = "name";
    private static final String ATR_STATE = "state";
    //general
    private static final String TAG_TYPE_BIN = "Bin";
    private static final String TAG_TYPE_ABS = "Abs";
    private static final String TAG_TYPE_REL = "Rel";
    private static final String TAG_TYPE_TIM = "Tim";
    private static final String TAG_TYPE_ACT = "Act";
    private static final String TAG_TYPE_ALT = "Alt";
    private static final String TAG_TYPE_ELEM = "Elem";
    private static final String TAG_TYPE_OBJ = "Obj";
    private static final String TAG_TYPE_ENM = "Enm";
    private static final String TAG_TYPE_LIST = "List";

    //text
    private static final String TAG_TYPE_TXT = "Txt";

    /**
     * Only TRUE is compared against; any other val text, FALSE included, gives an inactive
     * activity.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * This static field is shared by every caller and replaced on each attachDebugHandler call.
     */
    private static IDebugHandler staticDebugHandler;

    /**
     * Object data parsing from xml value.
     */
    protected static void parseObjectData(ObjectValue curObject, XmlPullParser parser) throws XmlPullParserException, IOException {
        // Holds the name from the latest List tag so that the Elem children that follow are stored
        // under it; it is null until a List has been read.
        String objectListName = null;
        // The loop ends at the first END_TAG not consumed by a child handler, and since a List's
        // end tag is not consumed, it also ends this loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals(TAG_TYPE_ELEM)) {
                    ObjectValue listElement = new ObjectValue();
                    parser.next();
                    handleDebug("Paresed list Elem in " + objectListName + ", call parsing again for elements");
                    // The Elem's children are parsed into their own ObjectValue before it is
                    // stored.
                    DataValueHandler.parseObjectData(listElement, parser);
                    curObject.set(objectListName, listElement);

                } else if (parser.getName().equals(TAG_TYPE_LIST)) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            objectListName = parser.getAttributeValue(i);
                            // The list name is registered with a null value before any Elem under
                            // it is read.
                            curObject.set(objectListName, null);
                            handleDebug("Parsed list name " + objectListName);
                        } else if (ATR_STATE.equals(parser.getAttributeName(i))) {
                            // A List's state attribute is applied to the enclosing object rather
                            // than to a list entry.
                            curObject.setState(parser.getAttributeValue(i));
                        }
                    }
                    parser.next();
                } else if (parser.getName().equals(TAG_TYPE_ABS)) {
                    AbsoluteValue absNum = DataValueHandler.createNumberValue(parser, null);
                    curObject.set(absNum.getName(), absNum);
                } else if (parser.getName().equals(TAG_TYPE_REL)) {
                    // A RelativeValue is passed in and filled in place, and the cast back holds
                    // because the same instance is returned.
                    RelativeValue relNum = (RelativeValue) DataValueHandler.createNumberValue(parser, new RelativeValue());
                    curObject.set(relNum.getName(), relNum);
                } else if (parser.getName().equals(TAG_TYPE_TXT)) {
                    TextValue textVal = DataValueHandler.createTextValue(parser, null);
                    curObject.set(textVal.getName(), textVal);
                } else if (parser.getName().equals(TAG_TYPE_ALT)) {
                    AlternativeValue alternativeVal = DataValueHandler.createAlternativeValue(parser);
                    curObject.set(alternativeVal.getName(), alternativeVal);
                } else if (parser.getName().equals(TAG_TYPE_ACT)) {
                    ActivityValue actVal = DataValueHandler.createActivityValue(parser);
                    curObject.set(actVal.getName(), actVal);
                } else if (parser.getName().equals(TAG_TYPE_ENM)) {
                    // An EnumValue reuses the text attribute handling, so its val is kept as a
                    // string.
                    EnumValue enumVal = (EnumValue) DataValueHandler.createTextValue(parser, new EnumValue());
                    curObject.set(enumVal.getName(), enumVal);
                } else if (parser.getName().equals(TAG_TYPE_TIM)) {
                    TimeValue timeVal = DataValueHandler.createTimeValue(parser);
                    curObject.set(timeVal.getName(), timeVal);


                } else if (parser.getName().equals(TAG_TYPE_OBJ)) {
                    ObjectValue objVal = new ObjectValue();
                    // The name and state attributes are read from the Obj start tag before the
                    // recursion moves the parser away from it.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            objVal.setName(parser.getAttributeValue(i));
                        } else {
                            DataValueHandler.fillAbstract(parser.getAttributeName(i), parser.getAttributeValue(i), objVal);
                        }
                    }
                    // The recursion consumes the Obj's children up to its closing tag, so the
                    // outer loop continues after it.
                    DataValueHandler.parseObjectData(objVal, parser);
                    curObject.set(objVal.getName(), objVal);
                } else {
                    // Any unrecognised tag, Bin included, is read as a text value, keeping its
                    // name and val and consuming events up to its first end tag.
                    TextValue textVal = DataValueHandler.createTextValue(parser, null);
                    curObject.set(textVal.getName(), textVal);
                }

            }
        }
    }

    /**
     * Create a number value from xml.
     */
    protected static AbsoluteValue createNumberValue(XmlPullParser parser, AbsoluteValue numberVal) throws IOException, XmlPullParserException {
        // Callers pass a subclass instance so its attributes are filled by the same code; null
        // gives a plain AbsoluteValue.
        if (numberVal == null) {
            numberVal = new AbsoluteValue();
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("val".equals(parser.getAttributeName(i))) {
                // parseDouble maps INF, -INF and NaN text and turns unparsable text into NaN, so a
                // bad val never throws here.
                numberVal.setVal(DataValueHandler.parseDouble(parser.getAttributeValue(i)));
            } else {
                DataValueHandler.fillAbstract(parser.getAttributeName(i), parser.getAttributeValue(i), numberVal);
            }
        }

        // The parser is left on the element's end tag, so the caller's next() moves on to the
        // following sibling.
        while (parser.next() != XmlPullParser.END_TAG) {
            //consume tag
        }
        return numberVal;
    }

    protected static TextValue createTextValue(XmlPullParser parser, TextValue textVal) throws IOException, XmlPullParserException {
        if (textVal == null) {
            textVal = new TextValue();
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("val".equals(parser.getAttributeName(i))) {
                textVal.setVal(parser.getAttributeValue(i));
            } else {
                DataValueHandler.fillAbstract(parser.getAttributeName(i), parser.getAttributeValue(i), textVal);
            }
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            //consume tag
        }

        return textVal;
    }

    /**
     * Create a time value from xml.
     */
    protected static TimeValue createTimeValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        TimeValue timeVal = new TimeValue();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("val".equals(parser.getAttributeName(i))) {
                // A time string that setVal rejects is logged and the value keeps its default, and
                // the rest of the parse goes on.
                try {
                    timeVal.setVal(parser.getAttributeValue(i));
                } catch (Exception ex) {
                    Logger.e(DataValueHandler.class.getSimpleName(), ex.getMessage());
                }
            } else {
                DataValueHandler.fillAbstract(parser.getAttributeName(i), parser.getAttributeValue(i), timeVal);
            }
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            //consume tag
        }
        return timeVal;
    }

    /**
     * Create a activity value from xml.
     */
    protected static ActivityValue createActivityValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        ActivityValue actVal = new ActivityValue();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("val".equals(parser.getAttributeName(i))) {
                // The match is exact and case-sensitive: "true" gives true, while "TRUE" or "1"
                // give false.
                actVal.setVal(DataValueHandler.TRUE.equals(parser.getAttributeValue(i)));
            } else {
                DataValueHandler.fillAbstract(parser.getAttributeName(i), parser.getAttributeValue(i), actVal);
            }
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            //consume tag
        }
        return actVal;
    }

    protected static AlternativeValue createAlternativeValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        AlternativeValue alVal = new AlternativeValue();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            DataValueHandler.fillAbstract(parser.getAttributeName(i), parser.getAttributeValue(i), alVal);
        }
        // Depth of the Alt start tag, used below to stop only at the end tag on this same level.
        int depth = parser.getDepth();

        // The AlternativeValue is filled as an object, so its children are parsed the same way as
        // an Obj's.
        DataValueHandler.parseObjectData(alVal, parser);

        // A List ends parseObjectData at its own end tag, so the rest up to the Alt's end tag is consumed.
        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            parser.next();
        }

        return alVal;
    }

    /**
     * Only name and state are copied, and any other attribute is ignored.
     */
    protected static void fillAbstract(String attributeName, String attributeValue, AbstractValue parentVal) {
        if (ATR_NAME.equals(attributeName)) {
            parentVal.setName(attributeValue);
        } else if (ATR_STATE.equals(attributeName)) {
            parentVal.setState(attributeValue);
        }
    }

    /**
     * Parses string value as a float.
     */
    public static float parseFloat(String val) {
        // The literals INF, -INF and NaN are checked first, so "INF" gives positive infinity;
        // other text that Float.parseFloat rejects gives NaN, but a null argument raises
        // NullPointerException, which is not caught.
        if ("INF".equals(val)) {
            return Float.POSITIVE_INFINITY;
        } else if ("-INF".equals(val)) {
            return Float.NEGATIVE_INFINITY;
        } else if ("NaN".equals(val)) {
            return Float.NaN;
        } else {
            try {
                return Float.parseFloat(val);
            } catch (NumberFormatException ex) {
                return Float.NaN;
            }
        }
    }

    /**
     * Parses string value as a double.
     */
    public static double parseDouble(String val) {
        // The same rules apply for double and are used for the val of Abs and Rel elements: "-INF"
        // gives negative infinity and "abc" gives NaN.
        if ("INF".equals(val)) {
            return Double.POSITIVE_INFINITY;
        } else if ("-INF".equals(val)) {
            return Double.NEGATIVE_INFINITY;
        } else if ("NaN".equals(val)) {
            return Double.NaN;
        } else {
            try {
                return Double.parseDouble(val);
            } catch (NumberFormatException ex) {
                return Double.NaN;
            }
        }
    }

    public static void attachDebugHandler(IDebugHandler handler) {
        staticDebugHandler = handler;
    }

    /**
     * Every message is printed to standard output, and it is also forwarded when a static handler
     * is attached.
     */
    private static void handleDebug(String msg) {
        String tName = Thread.currentThread().getName();
        System.out.println(tName + " DataValueHandler " + msg);
        if (staticDebugHandler != null) {
            staticDebugHandler.onHandleDebug(tName + " DataValueHandler " + msg);
        }
    }
}
