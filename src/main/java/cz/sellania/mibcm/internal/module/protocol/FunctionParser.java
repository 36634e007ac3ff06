/*
 * Turns a pull-parser stream that describes a function or a result into a tree of XML element
 * objects. Each tag name maps to a factory that builds an element from the current start tag.
 * parse walks a Function element and hands its In and Out sections to parseSection, which passes
 * every start tag inside the section to inspectElement. Enumeration elements collect their Member
 * children into themselves. Each walk stops when the tag name that opened it appears again, so the
 * parser must be on that opening start tag when a method is called.
 */
package cz.sellania.mibcm.internal.module.protocol;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.ExlapElements;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.FunctionXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.ResultXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.AbsoluteXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.ActivityXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.BaseXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.BinaryXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.EnumerationXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.FunctionXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.InXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.ListEntityXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.MemberXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.OutXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.RelativeXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.ResultXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.TextXmlElementFactory;
import cz.sellania.mibcm.internal.module.protocol.xml.factories.TimeXmlElementFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FunctionParser {

    /**
     * Keyed by tag name; for a tag with no entry, get returns null and the following create call
     * throws NullPointerException.
     */
    private Map<String, BaseXmlElementFactory> exlapElementFactories;

    public FunctionParser() {
        exlapElementFactories = new HashMap<>();
        exlapElementFactories.put("Absolute", new AbsoluteXmlElementFactory());
        exlapElementFactories.put("Text", new TextXmlElementFactory());
        exlapElementFactories.put("Function", new FunctionXmlElementFactory());
        exlapElementFactories.put("Relative", new RelativeXmlElementFactory());
        exlapElementFactories.put("ListEntity", new ListEntityXmlElementFactory());
        exlapElementFactories.put("Time", new TimeXmlElementFactory());
        exlapElementFactories.put("Activity", new ActivityXmlElementFactory());
        exlapElementFactories.put("Binary", new BinaryXmlElementFactory());
        exlapElementFactories.put("Enumeration", new EnumerationXmlElementFactory());
        exlapElementFactories.put("Member", new MemberXmlElementFactory());
        exlapElementFactories.put("In", new InXmlElementFactory());
        exlapElementFactories.put("Out", new OutXmlElementFactory());
        exlapElementFactories.put("Result", new ResultXmlElementFactory());
    }

    public void inspectElement(String tagName, XmlPullParser parser, BaseXmlElement parent) throws XmlPullParserException, IOException {
        // An enumeration consumes its own subtree here, so its Member tags end up inside the
        // enumeration rather than in parent.
        if (ExlapElements.isEnumerationElement(parser.getName())) {
            BaseXmlElement enumerationElement = exlapElementFactories.get(parser.getName()).create(parser);
            parent.addNestedElement(enumerationElement);
            //getting to ENM (member)
            parser.next();
            // The loop stops on the enumeration's end tag, whose name matches the start tag, and
            // leaves the parser there.
            while (!ExlapElements.isEnumerationElement(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (ExlapElements.isMemberElement(parser.getName())) {
                        enumerationElement.addNestedElement(exlapElementFactories.get(parser.getName()).create(parser));
                    }
                }
                parser.next();
            }

        } else {
            // Other elements are built from the start tag alone, and the caller's loop then also
            // sees their inner start tags and adds them to the same parent.
            parent.addNestedElement(exlapElementFactories.get(parser.getName()).create(parser));
        }

    }

    public void parseSection(XmlPullParser parser, BaseXmlElement parent, String elementTag) throws IOException, XmlPullParserException {

        // elementTag must equal the current start tag's name, because the loop below ends when
        // that name appears again at the closing tag.
        BaseXmlElement element = exlapElementFactories.get(parser.getName()).create(parser);
        parent.addNestedElement(element);
        parser.next();
        while (!elementTag.equals(parser.getName())) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                inspectElement(null, parser, element);
            }
            parser.next();
        }
    }

    public FunctionXmlElement parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must be on the Function start tag, and the cast depends on the factory
        // registered under that name.
        FunctionXmlElement functionElement = (FunctionXmlElement) exlapElementFactories.get(parser.getName()).create(parser);

        parser.next();
        // Only In and Out sections are read, and other events are stepped over until the Function
        // end tag.
        while (!ExlapElements.isFunctionEntity(parser.getName())) {

            if (ExlapElements.isInElement(parser.getName())) {
                parseSection(parser, functionElement, "In");
            } else if (ExlapElements.isOutElement(parser.getName())) {
                parseSection(parser, functionElement, "Out");
            }
            // After parseSection the parser sits on the section's end tag, and this call moves
            // past it.
            parser.next();
        }
        return functionElement;
    }

    public ResultXmlElement parseResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        ResultXmlElement resultElement = (ResultXmlElement) exlapElementFactories.get(parser.getName()).create(parser);
        parser.next();
        // Each start tag inside Result, at any depth, goes to inspectElement and is attached to
        // the result element, except Member tags inside an enumeration, which are attached to that
        // enumeration.
        while (!ExlapElements.isResultEntity(parser.getName())) {
            //only the starting tags
            if (parser.getEventType() == XmlPullParser.START_TAG) {


                inspectElement(null, parser, resultElement);
            }
            parser.next();
        }
        return resultElement;
    }

}
