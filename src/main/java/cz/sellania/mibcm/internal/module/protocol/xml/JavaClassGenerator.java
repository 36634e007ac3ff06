/*
 * Shared base for the generators that turn one parsed XML element into source text. It keeps the
 * url and the source element for the subclass, which builds its text in generateJavaClassContent.
 * Subclasses put their output under PACKAGE plus their own subpackage. They use capitalize to
 * build accessor names and createJavaType to get the javadoc for each element.
 */
package cz.sellania.mibcm.internal.module.protocol.xml;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.AbsoluteJava;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.ActivityJava;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.BaseJavaType;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.BinaryJavaType;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.EnumerationJava;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.RelativeJava;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.TextJava;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.TimeJava;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.AbsoluteXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.ActivityXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.BinaryXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.RelativeXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TextXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TimeXmlElement;

public abstract class JavaClassGenerator
{
    /**
     * Appended to generated names such as enum type names, so the same element name can give
     * different types for different urls.
     */
    protected  final   String url;
    protected  final   BaseXmlElement fromXmlElement;
    public static final String PACKAGE = "cz.sellania.mibcm.data.mib.function";

    public JavaClassGenerator(String url , BaseXmlElement fromXmlElement)
    {
        this.url = url;
        this.fromXmlElement = fromXmlElement;
    }

    public abstract String generateJavaClassContent();
    /**
     * Upper-cases only the first character, so "level" becomes "Level". An empty string makes
     * substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public static  String capitalize(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Picks the wrapper class that matches the element's concrete kind. It returns null for any
     * other kind, and the subclasses call getJavaDoc on the result without a null check.
     */
    protected BaseJavaType createJavaType(NamedXmlElement xmlElement)
    {

        if(xmlElement instanceof AbsoluteXmlElement)
        {

            return new AbsoluteJava((AbsoluteXmlElement) xmlElement);
        }
      else  if(xmlElement instanceof ActivityXmlElement)
        {

            return new ActivityJava((ActivityXmlElement) xmlElement);


        }else   if(xmlElement instanceof BinaryXmlElement)
        {
           return new  BinaryJavaType((BinaryXmlElement) xmlElement);


        }else   if(xmlElement instanceof RelativeXmlElement)
        {
            return new RelativeJava((RelativeXmlElement) xmlElement);

        }
        else  if(xmlElement instanceof TextXmlElement)
        {
            return new TextJava((TextXmlElement) xmlElement);

        }
        else  if(xmlElement instanceof TimeXmlElement)
        {

            return new TimeJava((TimeXmlElement) xmlElement);
        }
        else  if(xmlElement instanceof EnumerationXmlElement)
        {
            return new EnumerationJava((EnumerationXmlElement) xmlElement);
        }


        return null;

    }
}
