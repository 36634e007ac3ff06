/*
 * Wraps one named leaf element and renders its doc comment. getJavaDoc supplies the opening and
 * closing markers, and each subclass fills the body through addBody.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements.java;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;

public abstract class BaseJavaType<XmlType extends NamedXmlElement> {
    protected final XmlType xmlType;
    protected final String fieldName;

    public BaseJavaType(XmlType xmlType) {
        this.xmlType = xmlType;
        // The name is read once here, so it must already be parsed; a missing name makes
        // construction throw.
        this.fieldName = xmlType.getNameAttributeValue();
    }

    public final String getJavaDoc(){
        final StringBuilder sb = new StringBuilder();
        sb.append("/**\n");
        addBody(sb);
        sb.append("\n*/\n");
        return sb.toString();
    }

    /**
     * Upper-cases only the first character, e.g. "callDuration" becomes "CallDuration"; an empty
     * string throws.
     */
    public static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    protected abstract void addBody(StringBuilder sb);
}
