/*
 * Emits the Java source of a final class named after the function element with a "Result" suffix,
 * in PACKAGE's result subpackage. It extends BaseFunctionResult and passes the function name to
 * its constructor. Unlike the params generator it reads the response list, nested element 1. For
 * each named response element it writes a private field plus a setter and getter that work
 * directly on that field, with no map. Enumeration-typed elements use the name-plus-url enum type,
 * and every other kind uses its simple Java type.
 */
package cz.sellania.mibcm.internal.module.protocol.xml;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.BaseJavaType;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;

import java.util.List;

public class ResultClassGenerator extends JavaClassGenerator
{

    public ResultClassGenerator(String url , BaseXmlElement fromXmlElement)
    {
        super(url,fromXmlElement);
    }

    @Override
    public String  generateJavaClassContent()
    {
        StringBuilder javaClass = new StringBuilder();
        javaClass.append("package ").append(PACKAGE).append(".result").append(";\n");
        javaClass.append("public final class ").append(fromXmlElement.getNameAttributeValue()).
                append("Result extends BaseFunctionResult{\n");

        javaClass.append("public ").append(fromXmlElement.getNameAttributeValue()).append("Result").append("(){\n");
        javaClass.append("\tsuper(\"").append(fromXmlElement.getNameAttributeValue()).append("\");\n");
        javaClass.append("}\n");

        // Nested element 1 is the response list, so the function element needs at least two nested
        // elements.
        BaseXmlElement xmlElement = fromXmlElement.getNestedElements().get(1);

       createContent(javaClass, xmlElement);

        javaClass.append("}\n");

        return javaClass.toString();
    }


    private String createContent(StringBuilder javaClass ,BaseXmlElement xmlElement)
    {
        List<BaseXmlElement> links = xmlElement.getNestedElements();
        for(BaseXmlElement link : links)
        {
            if(link instanceof NamedXmlElement)
            {

                boolean isEnumeration =  (link instanceof EnumerationXmlElement);

                // Element "Mode" with url "7" is typed Mode7, matching the enum EnumClassGenerator
                // emits for the same element and url.
                String enumerationName=isEnumeration ?link.getNameAttributeValue()+url : link.getNameAttributeValue();
                // The field name is the element name in lower case, so "Level" becomes field
                // level, and the setter and getter reuse that name.
                javaClass.append("private ");
                if(isEnumeration)
                {
                    javaClass.append(link.getNameAttributeValue()+url).append("  ").append(link.getNameAttributeValue().toLowerCase()).
                            append(";\n");
                }
                else
                {
                    javaClass.append(link.getSimpleJavaType()).append("  ").
                            append(link.getNameAttributeValue().toLowerCase()).
                            append(";\n");

                }

                // The same javadoc text from the element's Java wrapper is written above both the
                // setter and the getter.
                BaseJavaType converted = createJavaType((NamedXmlElement) link);
                javaClass.append(converted.getJavaDoc());
                javaClass.append("public ");
                javaClass.append("void ");

                javaClass.append("set").append(capitalize(link.getNameAttributeValue())).append("(");

                if(isEnumeration)
                {
                    javaClass.append(link.getNameAttributeValue()+url);
                }
                else
                {
                    javaClass.append(link.getSimpleJavaType());
                }
                javaClass.append(" ").append(link.getNameAttributeValue().toLowerCase()).append(")").append("{\n");
                // The setter parameter has the same name as the field, so the generated assignment
                // needs "this." to reach the field.
                javaClass.append("\tthis.").append(link.getNameAttributeValue().toLowerCase()).append(" = ").append(link.getNameAttributeValue().toLowerCase()).append(";\n");

                javaClass.append("}\n");

                javaClass.append(converted.getJavaDoc());
                javaClass.append("public ");
                if(isEnumeration)
                {
                    javaClass.append(enumerationName);
                }
                else
                {
                    javaClass.append(link.getSimpleJavaType());
                }
                javaClass.append(" get").append(capitalize(link.getNameAttributeValue())).append("()").append("{\n");
                // The getter returns the field directly, so a value that was never set comes back
                // as the field's Java default.
                javaClass.append("\treturn ").append(link.getNameAttributeValue().toLowerCase()).append(";\n}\n");


            }


        }

        return javaClass.toString();
    }



}
