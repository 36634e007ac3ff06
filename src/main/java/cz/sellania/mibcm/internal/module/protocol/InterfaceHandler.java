/*
 * Turns the XML description of one characteristic into Java source for a DataObject subclass, plus
 * a map from field name to URLField. parseObject reads pull-parser events until the end tag of
 * rootElement. The root start tag gives the class name and the characteristic text. Each typed
 * child element (Absolute, Relative, Activity, Text, Time, Enumeration, ListEntity) becomes a
 * FieldData with a Java type and Javadoc text, and also a URLField entry. At the root end tag the
 * collected fields are expanded through string templates into declarations, getters and setters,
 * and both results are stored in an InterfaceResponse initialised with set(baseResponse).
 */
package cz.sellania.mibcm.internal.module.protocol;

import cz.sellania.mibcm.api.common.URLField;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class InterfaceHandler parse information of characteristics and generate java models.
 */
public class InterfaceHandler {

    /**
     * XML attribute names read from the root element and from each typed child element.
     */
    private static final String ATR_CHARACTERISTIC = "characteristic";
    private static final String ATR_MAX = "max";
    private static final String ATR_MAX_LABEL = "maxLabel";
    private static final String ATR_MIN = "min";
    private static final String ATR_MIN_LABEL = "minLabel";
    private static final String ATR_TYPE_REF = "typeRef";
    private static final String ATR_REGEXP = "regExp";
    private static final String ATR_UNIT = "unit";
    private static final String ATR_ID = "id";
    private static final String ATR_NAME = "name";
    private static final String ATR_URL = "url";

    /**
     * Appended after the class header and after every generated member, so members are separated
     * by one blank line.
     */
    private static final String LINE_SEP = "\n\n";

    /**
     * Element names, one per value kind; each kind maps to a Java type and a short code stored in
     * its URLField.
     */
    private static final String TAG_TYPE_ABS = "Absolute";
    private static final String TAG_TYPE_REL = "Relative";
    private static final String TAG_TYPE_ACT = "Activity";
    private static final String TAG_TYPE_TXT = "Text";
    private static final String TAG_TYPE_TIM = "Time";
    private static final String TAG_TYPE_ENM = "Enumeration";
    private static final String TAG_LIST_ENTITY = "ListEntity";
    private static final String TAG_MEMBER = "Member";

    /**
     * Code templates: $doc, $type, $field (first letter lowercased) and $Field (name as written in
     * the XML) are substituted for each field; CLASS_HEADER takes $url as the class name and $doc
     * as the characteristic.
     */
    private static final String FIELD = "/**\n" +
            "* $doc\n" +
            "*/\n" +
            "private $type $field;";

    private static final String GETTER = "/**\n" +
            "* $doc\n" +
            "*/\n" +
            "public $type get$Field(){\n" +
            "\treturn $field;\n" +
            "}";

    private static final String SETTER = "public void set$Field($type $field){\n" +
            "\tthis.$field = $field;\n" +
            "}";

    private static final String CLASS_HEADER = "package cz.sellania.connectedcar.data.mib;\n" +
            "import cz.sellania.mibcm.data.DataObject;\n" +
            "/**\n" +
            "* Characteristic: $doc\n" +
            "*/\n" +
            "public class $url extends DataObject {";


    /**
     * One collected child element: the Java type to generate, the Javadoc text built from its
     * attributes, and its name exactly as it appears in the XML.
     */
    static class FieldData {
        String type;
        String documentation;
        String name;
    }

    /**
     * Parses the whole object attribute and return fields and java code for these fields.
     *
     * @param baseResponse the base response
     * @param parser       the parser
     * @param rootElement  the root element
     * @return the interface response
     * @throws XmlPullParserException the xml pull parser exception
     * @throws IOException            Signals that an I/O exception has occurred.
     */
    protected static InterfaceResponse parseObject(BaseResponse baseResponse, XmlPullParser parser, String rootElement)
            throws XmlPullParserException, IOException {

        String javaBody;
        InterfaceResponse interfaceResponse = new InterfaceResponse();
        interfaceResponse.set(baseResponse);

        // Same fields keyed by name; a repeated name replaces the earlier map entry while the list
        // keeps both, so both are still emitted as code.
        HashMap<String, URLField> urlFields = new HashMap<>();
        List<FieldData> fields = new LinkedList<>();
        // Defaults for a root element without url or characteristic; an empty url gives a class
        // header with no class name.
        String url = "";
        String characteristic = "dynamic";

        // The current event is checked before each next(), so if the parser already sits on the
        // root start tag, its attributes are read in the first pass.
        while (true) {
            if (parser.getEventType() == XmlPullParser.END_TAG && rootElement.equals(parser.getName())) {
                StringBuilder javaBodyBuilder = new StringBuilder();
                // Example: url "Engine" and characteristic "static" give "public class Engine
                // extends DataObject {" with the Javadoc line "Characteristic: static".
                javaBodyBuilder.append(CLASS_HEADER.replaceAll("\\$url", url).replaceAll("\\$doc", characteristic));
                javaBodyBuilder.append(LINE_SEP);
                for (FieldData field : fields) {
                    // Only the first letter is lowercased for the member name: "EngineSpeed"
                    // becomes "engineSpeed", while the getter and setter keep "EngineSpeed"; the
                    // name must be non-null and non-empty.
                    String javaField = field.name.substring(0, 1).toLowerCase() + field.name.substring(1);
                    javaBodyBuilder.append(FIELD.replace("$doc", field.documentation).replace("$type", field.type).replace("$field", javaField));
                    javaBodyBuilder.append(LINE_SEP);
                }
                // All declarations come first, then a getter-setter pair for each field, both in
                // XML order.
                for (FieldData field : fields) {
                    String javaField = field.name.substring(0, 1).toLowerCase() + field.name.substring(1);
                    javaBodyBuilder.append(GETTER.replace("$doc", field.documentation).replaceAll("\\$type", field.type).replaceAll("\\$field", javaField).replaceAll("\\$Field", field.name));
                    javaBodyBuilder.append(LINE_SEP);
                    javaBodyBuilder.append(SETTER.replaceAll("\\$type", field.type).replaceAll("\\$field", javaField).replaceAll("\\$Field", field.name));
                    javaBodyBuilder.append(LINE_SEP);
                }

                javaBodyBuilder.append("}");
                javaBody = javaBodyBuilder.toString();
                interfaceResponse.setFields(urlFields);
                interfaceResponse.setJavaBody(javaBody);
                return interfaceResponse;
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                // The url is stored on the response as soon as it is seen, as well as being kept
                // for the class header.
                if (rootElement.equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_URL.equals(parser.getAttributeName(i))) {
                            url = parser.getAttributeValue(i);
                            interfaceResponse.setUrl(url);
                        } else if (ATR_CHARACTERISTIC.equals(parser.getAttributeName(i))) {
                            characteristic = parser.getAttributeValue(i);
                        }
                    }
                } else if (TAG_TYPE_ABS.equals(parser.getName())) {
                    FieldData fieldData = new FieldData();
                    String unit = null;
                    // Absolute values default to an unbounded range: name Speed, unit km/h, with
                    // no min or max, gives "Speed, unit: km/h, min = -INF, max = INF"; a missing
                    // unit prints as "null".
                    String min = "-INF";
                    String max = "INF";
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        } else if (ATR_UNIT.equals(parser.getAttributeName(i))) {
                            unit = parser.getAttributeValue(i);
                        } else if (ATR_MIN.equals(parser.getAttributeName(i))) {
                            min = parser.getAttributeValue(i);
                        } else if (ATR_MAX.equals(parser.getAttributeName(i))) {
                            max = parser.getAttributeValue(i);
                        }
                    }
                    fieldData.documentation = fieldData.name + ", unit: " + unit + ", min = " + min + ", max = " + max;
                    fieldData.type = "Double";
                    fields.add(fieldData);
                    urlFields.put(fieldData.name, new URLField("Abs", fieldData.name));
                } else if (TAG_TYPE_REL.equals(parser.getName())) {
                    FieldData fieldData = new FieldData();
                    String minLabel = null;
                    String maxLabel = null;
                    // Relative values default to the range 0.0 to 1.0, and missing labels print as
                    // "null", e.g. "Level, min = 0.0 (null), max = 1.0 (null)".
                    String min = "0.0";
                    String max = "1.0";
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        } else if (ATR_MIN.equals(parser.getAttributeName(i))) {
                            min = parser.getAttributeValue(i);
                        } else if (ATR_MAX.equals(parser.getAttributeName(i))) {
                            max = parser.getAttributeValue(i);
                        } else if (ATR_MIN_LABEL.equals(parser.getAttributeName(i))) {
                            minLabel = parser.getAttributeValue(i);
                        } else if (ATR_MAX_LABEL.equals(parser.getAttributeName(i))) {
                            maxLabel = parser.getAttributeValue(i);
                        }
                    }
                    fieldData.documentation = fieldData.name + ", min = " + min + " (" + minLabel + "), max = " + max + " (" + maxLabel + ")";
                    fieldData.type = "Double";
                    fields.add(fieldData);
                    urlFields.put(fieldData.name, new URLField("Rel", fieldData.name));
                } else if (TAG_TYPE_ACT.equals(parser.getName())) {
                    FieldData fieldData = new FieldData();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        }
                    }
                    fieldData.documentation = fieldData.name;
                    // Activity values become Boolean, and their Javadoc is just the name.
                    fieldData.type = "Boolean";
                    fields.add(fieldData);
                    urlFields.put(fieldData.name, new URLField("Act", fieldData.name));
                } else if (TAG_TYPE_TXT.equals(parser.getName())) {
                    FieldData fieldData = new FieldData();
                    // Text values accept anything by default; the pattern only goes into the
                    // Javadoc text.
                    String regExp = ".*";
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        } else if (ATR_REGEXP.equals(parser.getAttributeName(i))) {
                            regExp = parser.getAttributeValue(i);
                        }
                    }
                    fieldData.documentation = fieldData.name + " RegExp: " + regExp;
                    fieldData.type = "String";
                    fields.add(fieldData);
                    urlFields.put(fieldData.name, new URLField("Txt", fieldData.name));
                } else if (TAG_TYPE_TIM.equals(parser.getName())) {
                    FieldData fieldData = new FieldData();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        }
                    }
                    fieldData.documentation = fieldData.name;
                    // Time values are generated as String, and their Javadoc is just the name.
                    fieldData.type = "String";
                    fields.add(fieldData);
                    urlFields.put(fieldData.name, new URLField("Tim", fieldData.name));
                } else if (TAG_TYPE_ENM.equals(parser.getName())) {
                    List<String> memebers = new LinkedList<>();
                    FieldData fieldData = new FieldData();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        }
                    }
                    // Moves off the Enumeration start tag and consumes events up to the next event
                    // named Enumeration, normally its end tag, collecting each Member id; text
                    // events have no name, so the loop keeps going.
                    parser.next();
                    while (!TAG_TYPE_ENM.equals(parser.getName())) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && TAG_MEMBER.equals(parser.getName())) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (ATR_ID.equals(parser.getAttributeName(i))) {
                                    memebers.add(parser.getAttributeValue(i));
                                }
                            }
                        }
                        parser.next();
                    }

                    // Joins the ids with "|": ids ON and OFF on field Mode give "Mode
                    // values=[ON|OFF]"; with no members the closing bracket is never appended.
                    StringBuilder members = new StringBuilder(fieldData.name + " values=[");
                    for (int i = 0; i < memebers.size(); i++) {
                        members.append(memebers.get(i));
                        members.append(i < memebers.size() - 1 ? "|" : "]");
                    }
                    fieldData.documentation = members.toString();
                    fieldData.type = "String";
                    fields.add(fieldData);
                    urlFields.put(fieldData.name, new URLField("Enm", fieldData.name));
                } else if (TAG_LIST_ENTITY.equals(parser.getName())) {
                    FieldData fieldData = new FieldData();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (ATR_NAME.equals(parser.getAttributeName(i))) {
                            fieldData.name = parser.getAttributeValue(i);
                        } else if (ATR_TYPE_REF.equals(parser.getAttributeName(i))) {
                            // The element type comes from typeRef: typeRef Wheel gives
                            // List<Wheel>; without typeRef the type stays null.
                            fieldData.type = "List<" + parser.getAttributeValue(i) + ">";
                        }
                    }
                    fieldData.documentation = fieldData.name;
                    fields.add(fieldData);
                    // Unlike the other kinds, this kind stores the full tag name as its code
                    // rather than a three-letter abbreviation.
                    urlFields.put(fieldData.name, new URLField(TAG_LIST_ENTITY, fieldData.name));
                } else {
                    // Any other start tag below the root goes to ResponseHandler.skip before the
                    // loop advances.
                    ResponseHandler.skip(parser);
                }
            }
            // Advances one event; after an Enumeration, this steps past the end tag it stopped on.
            parser.next();
        }
    }
}
