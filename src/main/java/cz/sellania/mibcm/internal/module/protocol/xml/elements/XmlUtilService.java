/*
 * Turns parsed element trees into text and generated source files. xmlElementAsString renders a
 * tree as text, and writeDataObjectAsJava saves a response's Java body. createFunctionAsJava feeds
 * one FunctionXmlElement to several generators and writes each result through saveToFile. Each
 * file goes into a folder named for its output kind, except the iOS output, which is appended
 * through one functions.txt writer that is created when the class loads and shared by all calls.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.elements;

import android.util.Log;

import cz.sellania.mibcm.application.io.FileCreatorService;
import cz.sellania.mibcm.application.io.FileWriterService;
import cz.sellania.mibcm.application.io.IFileCreatorService;
import cz.sellania.mibcm.application.io.IFileWriterService;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;
import cz.sellania.mibcm.internal.module.protocol.xml.EnumClassGenerator;
import cz.sellania.mibcm.internal.module.protocol.xml.IosFunctionGenerator;
import cz.sellania.mibcm.internal.module.protocol.xml.JavaClassGenerator;
import cz.sellania.mibcm.internal.module.protocol.xml.ParamsClassGenerator;
import cz.sellania.mibcm.internal.module.protocol.xml.ResultClassGenerator;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.named.EnumerationXmlElement;

import java.io.File;
import java.util.List;

public class XmlUtilService {

    private static final String LOG_TAG = "JAVA_CLASS_WRITE";
    private static final String PACKAGE = "package cz.sellania.mibcm.data.mib2216.function;\n";
    private static final String CLASS = "public class ";

    private  static FileWriterService iosWriter;

    static  {
        // Runs once when the class is first used, so the ios-functions folder and file exist
        // before any createFunctionAsJava call appends to them.
        final FileCreatorService iosFunctionsFileCreator =
                new FileCreatorService("ios-functions");
        iosFunctionsFileCreator.createFolder();
        final File iosFile = iosFunctionsFileCreator.createFile("functions.txt");
        iosWriter = new FileWriterService(iosFile.getAbsolutePath());
    }

    /**
     * Appends the element's toString and a newline, then walks its children: group children
     * recurse, so their own children are printed too, while leaf children print one line each and
     * their children are not visited. The recursive results are discarded because every level
     * appends to the same builder. The top call returns the whole text, e.g. "Function url: x\nIn:
     * \n" followed by one line per leaf under In.
     */
    public static String xmlElementAsString(
            final StringBuilder sb,
            final BaseXmlElement baseXmlElement
    ) {
        sb.append(baseXmlElement.toString());
        sb.append("\n");

        for (BaseXmlElement xmlElement:
                baseXmlElement.getNestedElements()) {
            if(xmlElement.isGroup()){
                xmlElementAsString(sb, xmlElement);
            } else{
                sb.append(xmlElement.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Names the file after the response url with a .java suffix, and creates the folder before the
     * file.
     */
    public static void writeDataObjectAsJava(InterfaceResponse interfaceResponse){
         final IFileCreatorService dataObjectCreator = new FileCreatorService("cm-data-objects-java");
         dataObjectCreator.createFolder();
         final String fileName = interfaceResponse.getUrl() + ".java";

         final File javaFile = dataObjectCreator.createFile(fileName);
         final IFileWriterService fileWriter = new FileWriterService(javaFile.getAbsolutePath());
         fileWriter.writeLine(interfaceResponse.getJavaBody(), true);
         fileWriter.close();

         Log.d(LOG_TAG, fileName + " saved!");
    }

    public static String createFunctionAsJava(final FunctionXmlElement function) {
        final IFileCreatorService javaEnumCreator = new FileCreatorService("cm-enum-functions-java");
        final IFileCreatorService javaParamsCreator = new FileCreatorService("cm-params-functions-java");
        final IFileCreatorService javaResultsCreator = new FileCreatorService("cm-result-functions-java");
        final IFileCreatorService iosFunctionFileCreator = new FileCreatorService("cm-function-ios");

        // create folders
        javaEnumCreator.createFolder();
        javaParamsCreator.createFolder();
        javaResultsCreator.createFolder();
        iosFunctionFileCreator.createFolder();

        // write enums
        final StringBuilder sb = new StringBuilder();
        // Enumerations are searched only one level below the function's direct children, such as
        // inside In or Out; an enumeration nested deeper is not written.
        for (BaseXmlElement nested: function.getNestedElements()) {
            final List<BaseXmlElement> enums = nested.getNestedElements();
            for (BaseXmlElement baseXmlEnum: enums) {
                if(baseXmlEnum instanceof EnumerationXmlElement) {
                    // The file name joins the enumeration name and the function url, e.g.
                    // enumeration "State" in function "call" gives "Statecall.java".
                    saveToFile(
                            javaEnumCreator,
                            baseXmlEnum.getNameAttributeValue() + function.getNameAttributeValue(),
                        new EnumClassGenerator(function.getNameAttributeValue(), baseXmlEnum));

                }
            }
        }
        // Params and Result files are written once per function whatever its children are, named
        // by the function url plus the suffix.
        saveToFile(
                javaParamsCreator,
                function.getNameAttributeValue() + "Params",
                new ParamsClassGenerator(function.getNameAttributeValue(), function)
        );
        saveToFile(
                javaResultsCreator,
                function.getNameAttributeValue() + "Result",
                new ResultClassGenerator(function.getNameAttributeValue(), function)
        );
        final IosFunctionGenerator iosFunctionGenerator =
                new IosFunctionGenerator(function.getNameAttributeValue(), function);
        // The generated content is appended to the shared iOS functions file.
        iosWriter.writeLine(iosFunctionGenerator.generateJavaClassContent(), true);
        return "done";
    }

    /**
     * Creates the file in the creator's folder, writes the generator output, and closes the writer
     * before logging, so each generated class uses its own writer.
     */
    private static void saveToFile(
            final IFileCreatorService javaFileCreator,
            final String namePrefix,
            final JavaClassGenerator generator
    ) {
        final String fileName = namePrefix + ".java";
        final File javaFile = javaFileCreator.createFile(fileName);
        final IFileWriterService fileWriter = new FileWriterService(javaFile.getAbsolutePath());
        fileWriter.writeLine(generator.generateJavaClassContent(), true);
        fileWriter.close();

        Log.d(LOG_TAG, fileName + " saved!");
    }

}
