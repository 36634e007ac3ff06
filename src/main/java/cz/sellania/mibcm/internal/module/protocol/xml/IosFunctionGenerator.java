/*
 * Emits the text of an Objective-C method that calls one remote function by its url and passes the
 * decoded results to a block. The function element's first nested element holds the request
 * parameters and its second holds the response values. generateJavaClassContent walks these two
 * lists several times in a fixed order: method signature, block parameter types, one XMLElement
 * local per request value, the parameter array, and then response decoding inside the callback.
 * createIosConversion gives each element kind its Objective-C type and converter selector, and
 * xmlTagName gives its short XML tag.
 */
package cz.sellania.mibcm.internal.module.protocol.xml;

import android.util.Pair;

import cz.sellania.mibcm.internal.module.protocol.xml.elements.BaseXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.FunctionXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.NamedXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.java.BaseJavaType;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.AbsoluteXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.ActivityXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.BinaryXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.RelativeXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TextXmlElement;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.TimeXmlElement;

import java.util.List;

public class IosFunctionGenerator extends JavaClassGenerator
{

    public IosFunctionGenerator(String url ,BaseXmlElement fromXmlElement)
    {
        super(url,fromXmlElement);
    }
    /**
     * Returns a pair of (Objective-C type, converter selector) for the element's concrete class.
     * String-typed kinds get an empty selector because their dictionary value is used as is. Any
     * other kind gives null, and callers read .first without a check, so an unlisted kind throws
     * NullPointerException.
     */
    protected Pair<String,String>createIosConversion(NamedXmlElement xmlElement)
    {

        if(xmlElement instanceof AbsoluteXmlElement)
        {

            return (new Pair<String, String>("NSNumber *","doubleNumberFromString"));
        }
        else  if(xmlElement instanceof ActivityXmlElement)
        {

            return (new Pair<String, String>("NSNumber *","boolNumberFromString"));


        }else   if(xmlElement instanceof BinaryXmlElement)
        {
            return  (new Pair<String, String>("NSData *","dataFromString"));


        }else   if(xmlElement instanceof RelativeXmlElement)
        {
            return (new Pair<String, String>("NSNumber *","doubleNumberFromString"));

        }
        else  if(xmlElement instanceof TextXmlElement)
        {
            return  (new Pair<String, String>("NSString * ",""));

        }
        else  if(xmlElement instanceof TimeXmlElement)
        {
    
            return (new Pair<String, String>("NSString *",""));
        }
        else  if(xmlElement instanceof EnumerationXmlElement)
        {
            return (new Pair<String, String>("NSString *",""));
        }


        return null;

    }
    /**
     * Returns the short tag that names the XMLElement built for a request value. Binary elements
     * and unlisted kinds leave it null, and StringBuilder then writes the literal text "null" into
     * the output.
     */
    protected String  xmlTagName(NamedXmlElement xmlElement)
    {

        String ret = null;

        if(xmlElement instanceof AbsoluteXmlElement)
        {

        ret ="Abs";
        }
        else  if(xmlElement instanceof ActivityXmlElement)
        {

        ret ="Act";


        }else   if(xmlElement instanceof BinaryXmlElement)
        {
            // binary elements have no short tag name


        }else   if(xmlElement instanceof RelativeXmlElement)
        {
        ret ="Rel";


        }
        else  if(xmlElement instanceof TextXmlElement)
        {
        ret ="Txt";

        }
        else  if(xmlElement instanceof TimeXmlElement)
        {

        ret ="Tim";
        }
        else  if(xmlElement instanceof EnumerationXmlElement)
        {
        ret ="Enm";
        }


        return ret;

    }
    @Override
    public String  generateJavaClassContent()
    {
        StringBuilder javaClass = new StringBuilder();

            // The cast requires a FunctionXmlElement. Nested element 0 is read as the request list
            // and element 1 as the response list, so fewer than two nested elements throws
            // IndexOutOfBoundsException.
            FunctionXmlElement functionXmlElement =  (FunctionXmlElement) fromXmlElement;
         // For url "Light" this starts the selector as "- (void)callLightWith".
         javaClass.append("- (void)call").append(url).append("With");

        List<BaseXmlElement> nested = functionXmlElement.getNestedElements();
        List<BaseXmlElement> requestElements =nested.get(0).getNestedElements();

        if(!requestElements.isEmpty())
        {
            Pair<String,String> firstConversion  = createIosConversion((NamedXmlElement)requestElements.get(0));
            for(int i =0; i < requestElements.size();i++)
            {
                NamedXmlElement current = (NamedXmlElement) requestElements.get(i);
                Pair<String,String> conversion  = createIosConversion(current);

                // Each request value adds a selector part, so element "level" of the absolute kind
                // yields "level:(NSNumber *)level ".
                javaClass.append(current.getNameAttributeValue()).append(":(" + conversion.first+")").append(current.getNameAttributeValue()).append(" ");
            }
        }
        javaClass.append(" UsingBlock:(void(^)(");
        List<BaseXmlElement> responseElements = functionXmlElement.getNestedElements().get(1).getNestedElements();

        if(!responseElements.isEmpty())
        {
            // Only the first response parameter has no leading comma, so two elements give
            // "NSNumber *level,NSString *state".
            NamedXmlElement firstResponseElement = (NamedXmlElement)responseElements.get(0);
            Pair<String,String> firstConversion  = createIosConversion(firstResponseElement);
            javaClass.append(firstConversion.first).append(firstResponseElement.getNameAttributeValue());

            for(int i =1; i < responseElements.size();i++)
            {
                NamedXmlElement current = (NamedXmlElement) responseElements.get(i);
                Pair<String,String> conversion  = createIosConversion(current);

                javaClass.append(",").append(conversion.first).append(current.getNameAttributeValue());
            }

        }

        // Closes the success block's parameter list, names it block, adds a failure block that
        // receives a message string, and opens the method body.
        javaClass.append(")").append("block FailureBlock:(void(^)(NSString *message))failure_block {\n");

        List<BaseXmlElement> requestElements1 =functionXmlElement.getNestedElements().get(0).getNestedElements();

        if(!requestElements1.isEmpty())
        {
            for(int i =0; i < requestElements1.size();i++)
            {
              NamedXmlElement current=       (NamedXmlElement)requestElements1.get(i);
              Pair<String,String> conversion  = createIosConversion(current);
              javaClass.append("XMLElement *").append(current.getNameAttributeValue()+"_").append(" = [XMLElement xmlElementWithName:@\"").append(xmlTagName(current)).append("\" attributes:@{@\"name\": @\"").append(current.getNameAttributeValue()+"\",");
              javaClass.   append("@\"val\": ").append(current.getNameAttributeValue()+".stringValue} children:nil];\n");

            }
        }

     // The url is placed inside an Objective-C string literal, and the array lists the underscore
     // locals from above, separated by commas.
     javaClass.append("[self.client callFunctionWithURL:@\""+url+"\" Parameters:@[");
        List<BaseXmlElement> requestsel =functionXmlElement.getNestedElements().get(0).getNestedElements();


        if(!requestsel.isEmpty())
        {

            NamedXmlElement firstResponseElement = (NamedXmlElement)requestsel.get(0);
            Pair<String,String> firstConversion  = createIosConversion(firstResponseElement);
            javaClass.append(firstResponseElement.getNameAttributeValue()+"_");    for(int i =1; i < requestsel.size();i++)
        {
            NamedXmlElement current = (NamedXmlElement) requestsel.get(i);
            Pair<String,String> conversion  = createIosConversion(current);

            javaClass.append(",").append(current.getNameAttributeValue()+"_");
        }

        }
        javaClass.append("] usingBlock:^(NSDictionary *data) {\n");

        List<BaseXmlElement> responseElements2 = functionXmlElement.getNestedElements().get(1).getNestedElements();
        StringBuilder paramBuilder = new StringBuilder();

        if(!responseElements2.isEmpty())
        {


          for(int i =0; i < responseElements2.size();i++)
         {
             NamedXmlElement current = (NamedXmlElement) responseElements2.get(i);
             Pair<String,String> conversion  = createIosConversion(current);
             javaClass.append("\t"+conversion.first).append(current.getNameAttributeValue());
             // String-typed values are taken straight from the response dictionary. All other
             // values go through [self <selector>:] using the selector from the conversion pair.
             if(conversion.first.contains("NSString"))
             {
                 javaClass.append(" = ").append("data[@\"").append(current.getNameAttributeValue()).append("\"];\n");
             }else {
                 javaClass.append(" = [self ").append(conversion.second).append(":data[@\"").append(current.getNameAttributeValue()).append("\"]];\n");


             }
              paramBuilder.append(current.getNameAttributeValue()+",");

          }


        }

        // Drops the final comma, so "level,state," becomes "level,state". An empty builder is left
        // as it is, and the block is then called with no arguments.
        if(paramBuilder.length()>1)
        {
            paramBuilder.replace(paramBuilder.length()-1,paramBuilder.length(), "");
        }

        javaClass.     append("\tblock("+ paramBuilder.toString() +");"+ "\n");
        // The failure callback only forwards its message to failure_block. The lines that follow
        // close the call and the method body.
        javaClass.     append("\t} failureBlock:^(NSString *message) {"+"\n");
        javaClass.     append("\tfailure_block(message);"+"\n");
        javaClass.     append("}"+ "];"+"\n");
        javaClass.     append("}"+"\n");
            return javaClass.toString();
    }


    /**
     * Emits a setter and a getter per named element that store and read values in a parameters
     * map, in the same way as ParamsClassGenerator.createContent. It appends to the builder passed
     * in and returns that builder's whole text.
     */
    private String createContent(StringBuilder javaClass ,BaseXmlElement xmlElement)
    {
        List<BaseXmlElement> links = xmlElement.getNestedElements();
        for(BaseXmlElement link : links)
        {
            if(link instanceof NamedXmlElement)
            {



                boolean isEnumeration =  (link instanceof EnumerationXmlElement);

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
                javaClass.append(" ").append(link.getNameAttributeValue().toLowerCase()).append(")").append("{\n");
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
