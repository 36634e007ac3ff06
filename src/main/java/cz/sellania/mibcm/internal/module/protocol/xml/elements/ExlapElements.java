/*
 * Holds the tag names of the XML elements the parser meets, split into group tags that can nest
 * other elements and leaf tags that carry one value's attributes. It also gives one predicate per
 * tag for matching a parsed element name. Each predicate calls equals on the constant, so a null
 * name yields false instead of throwing.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements;

public class ExlapElements {

   // nested elements
    public static final String elementFunction = "Function";
    public static final String elementResult = "Result";
    public static final String elementIn = "In";
    public static final String elementOut = "Out";
    public static final String elementEnumeration = "Enumeration";
    public static final String elementMember = "Member";
    public static final String elementListEntity = "ListEntity";

    // leaf element types
    public static final String elementRelative = "Relative";
    public static final String elementAbsolute = "Absolute";
    public static final String elementTime = "Time";
    public static final String elementActivity = "Activity";
    public static final String elementText = "Text";
    public static final String elementBinary = "Binary";
    public static final String elementCall = "Call";

    /**
     * Matching is exact and case-sensitive, so "result" or "RESULT" does not count as a Result
     * element.
     */
    public static boolean isResultEntity(String elementName) {
        return ExlapElements.elementResult.equals(elementName);
    }

    public static boolean isFunctionEntity(String elementName) {
        return ExlapElements.elementFunction.equals(elementName);
    }

    // input params
    public static boolean isInElement(String elementName) {
        return ExlapElements.elementIn.equals(elementName);
    }

    // function can have output
    public static boolean isOutElement(String elementName) {
        return ExlapElements.elementOut.equals(elementName);
    }

    public static boolean isEnumerationElement(String elementName) {
        return ExlapElements.elementEnumeration.equals(elementName);
    }

    // member has id which should be readed
    public static boolean isMemberElement(String elementName) {
        return ExlapElements.elementMember.equals(elementName);
    }

    public static boolean isElementListEntity(String elementName) {
        return ExlapElements.elementListEntity.equals(elementName);
    }

    /**
     * The leaf predicates compare the same way; for example isAbsolute("Absolute") is true and
     * isAbsolute("Relative") is false.
     */
    public static boolean isAbsolute(String elementName) {
        return ExlapElements.elementAbsolute.equals(elementName);
    }

    public static boolean isRelative(String elementName) {
        return ExlapElements.elementRelative.equals(elementName);
    }

    public static boolean isTime(String elementName) {
        return ExlapElements.elementTime.equals(elementName);
    }

    public static boolean isActivity(String elementName) {
        return ExlapElements.elementActivity.equals(elementName);
    }

    public static boolean isText(String elementName) {
        return ExlapElements.elementText.equals(elementName);
    }

}
