/*
 * Emits the Java source of a final class named after the function element with a "Params" suffix,
 * in PACKAGE's params subpackage. Its constructor passes the function name to BaseFunctionParams.
 * generateJavaClassContent writes the class header and constructor, then createContent adds one
 * setter and one getter for each named element of the request list, and the closing brace comes
 * last. The generated accessors store and read values through a parameters member that the
 * generated class never declares itself, so it has to be reachable from BaseFunctionParams.
 */
package cz.sellania.mibcm.internal.module.protocol.xml;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.BaseJavaType;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;

import java.util.List;

public class ParamsClassGenerator extends JavaClassGenerator
{

    public ParamsClassGenerator(String url , BaseXmlElement fromXmlElement)
    {
        super(url,fromXmlElement);
    }

    @Override
    public String  generateJavaClassContent()
    {
        StringBuilder javaClass = new StringBuilder();
        javaClass.append("package ").append(PACKAGE).append(".params").append(";\n");
        javaClass.append("public final class ").append(fromXmlElement.getNameAttributeValue()).
                append("Params extends BaseFunctionParams{\n");

        javaClass.append("public ").append(fromXmlElement.getNameAttributeValue()).append("Params").append("(){\n");
        javaClass.append("\tsuper(\"").append(fromXmlElement.getNameAttributeValue()).append("\");\n");
        javaClass.append("}\n");
        // Nested element 0 is the request list. An element with no nested elements makes get(0)
        // throw IndexOutOfBoundsException.
        BaseXmlElement xmlElement = fromXmlElement.getNestedElements().get(0);


           // The returned string is not needed here because createContent appends straight into
           // javaClass.
           createContent(javaClass, xmlElement);

        javaClass.append("}\n");

        return javaClass.toString();
    }


    private String createContent(StringBuilder javaClass ,BaseXmlElement xmlElement)
    {
        List<BaseXmlElement> links = xmlElement.getNestedElements();
        for(BaseXmlElement link : links)
        {
                 // Nested elements that are not NamedXmlElement produce no code at all.
                 if(link instanceof NamedXmlElement)
                {



                    boolean isEnumeration =  (link instanceof EnumerationXmlElement);

                    // Enumeration types use name plus url, the same name EnumClassGenerator gives
                    // the enum, so the generated types match.
                    String enumerationName=isEnumeration ?link.getNameAttributeValue()+url : link.getNameAttributeValue();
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
                    // The parameter is the element name in lower case, so "Level" becomes "level"
                    // while the method becomes setLevel.
                    javaClass.append(" ").append(link.getNameAttributeValue().toLowerCase()).append(")").append("{\n");
                    // Stores the value as a new instance of the element's Java equivalent type,
                    // built from (name, value). For example it emits parameters.put("Level", new
                    // T("Level",level)), where T is that type.
                    javaClass.append("\tparameters.put(\"").append(link.getNameAttributeValue()).append("\", new ").append(((NamedXmlElement) link).getJavaEquivalentType()).append("(\"").
                            append(link.getNameAttributeValue()).append("\",").append(link.getNameAttributeValue().toLowerCase()).append("));\n");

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
                    // The getter reads the stored entry's getAttributeValue() and casts it back to
                    // the same type the setter takes.
                    javaClass.append("\treturn (");
                    if(isEnumeration)
                    {
                        javaClass.append(enumerationName);
                    }
                    else
                    {
                        javaClass.append(link.getSimpleJavaType());
                    }

                                javaClass.append(")").append( " ").append("parameters.get(\"").append(link.getNameAttributeValue()).append("\").getAttributeValue()").append(";\n").
                            append("}\n");


                }


        }

        return javaClass.toString();
    }



}
