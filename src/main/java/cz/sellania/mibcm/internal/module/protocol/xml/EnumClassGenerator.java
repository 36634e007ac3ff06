/*
 * Builds the source text of a Java enum from one XML element and returns it as a string. The enum
 * is named after the element's name attribute plus the url, and each nested element becomes a
 * constant. Each constant carries its own name as a string, which toString returns.
 */
package cz.sellania.mibcm.internal.module.protocol.xml;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;

import java.util.List;

public class EnumClassGenerator extends JavaClassGenerator
{

    public EnumClassGenerator(String url ,BaseXmlElement fromXmlElement)
    {
        super(url,fromXmlElement);
    }

    @Override
    public String generateJavaClassContent()
    {
        StringBuilder javaClass = new StringBuilder();

        javaClass.append("package ").append(PACKAGE).append(".types").append(";\n");
        javaClass.append("public enum ").append(fromXmlElement.getNameAttributeValue()).append(url).append(" {\n");

        List<BaseXmlElement>nested =fromXmlElement.getNestedElements();
        for(int i = 0 ;i < nested.size();i++)
        {
            BaseXmlElement xmlElement = nested.get(i);
            javaClass.append(xmlElement.getNameAttributeValue()).append("(\"").append(xmlElement.getNameAttributeValue()).append("\")");
                if(i < nested.size()-1) {

                    javaClass.append(",");
                }
                javaClass.append("\n");
        }


        javaClass.append(";\n");
        javaClass.append("private String nameString;\n");
        javaClass.append(fromXmlElement.getNameAttributeValue()).append(url).append("(String name) {\n");

        javaClass.append("nameString = name;\n");
        javaClass.append("}\n");
        javaClass.append("@Override\n");
        javaClass.append(" public String toString() { return nameString; }\n");
        javaClass.append(" }\n");


        return javaClass.toString();
    }


}
