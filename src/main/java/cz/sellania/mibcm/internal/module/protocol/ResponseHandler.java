/*
 * Reads incoming protocol envelopes from an XmlPullParser and turns each one into a typed object
 * that is delivered to an EnvelopeListener. A caller positions the parser on a Dat, Status or Rsp
 * start tag and calls readData, readStatus or readResponse. Each of these checks that tag, builds
 * its object and hands it to the matching listener callback. readResponse picks a more specific
 * response by the name of the first child element, and its private helpers give each new response
 * the base header, while Result children are filled by reflection into result classes found by
 * name. skip lets any reader pass over an element subtree it does not handle, and debug output
 * reaches only an attached IDebugHandler.
 */
package cz.sellania.mibcm.internal.module.protocol;

import android.util.Xml;

import cz.sellania.mibcm.data.mib.function.result.BaseFunctionResult;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IDebuggable;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;
import cz.sellania.mibcm.internal.module.protocol.interfaces.EnvelopeListener;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ChallengeResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DatResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DirResponse;
import cz.sellania.mibcm.internal.module.protocol.response.FunctionResponse;
import cz.sellania.mibcm.internal.module.protocol.response.GetResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ProtocolResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ResultResponse;
import cz.sellania.mibcm.internal.module.protocol.response.Status;
import cz.sellania.mibcm.internal.module.protocol.response.common.Capabilities;
import cz.sellania.mibcm.internal.module.protocol.response.common.MatchUrl;
import cz.sellania.mibcm.internal.module.protocol.response.common.Supports1_3;
import cz.sellania.mibcm.internal.module.protocol.xml.JavaClassGenerator;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.ExlapElements;
import cz.sellania.mibcm.internal.module.protocol.xml.elements.FunctionXmlElement;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class contains envelope constants for ResponseParser
 */
public class ResponseHandler implements IDebuggable {
    /**
     * Root element names of the three envelope kinds. Each read method calls require with one of
     * them, so a parser on any other event or tag throws XmlPullParserException before anything is
     * built.
     */
    public static final String TAG_DAT = "Dat";
    public static final String TAG_RSP = "Rsp";
    public static final String TAG_STATUS = "Status";
    private static final String ELEMENT_FUNCTION = "Function";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final EnvelopeListener envelopeListener;
    private final XmlPullParser parser;
    private boolean test = false;
    // Constants for element names from Dat
    private static final String TAG_OBJECT_DATA = "ObjectData";
    // Constants for element names from Rsp
    private static final String TAG_CAPABILITIES = "Capabilities";
    private static final String TAG_URL_LIST = "UrlList";
    private static final String TAG_CHALLENGE = "Challenge";
    private static final String TAG_OBJECT = "Object";
    private static final String TAG_FUNCTION = "Function";
    private static final String TAG_RESULT = "Result";
    private static final String TAG_TYPE = "Type";
    private static final String FALSE = "false";
    private static final String TRUE = "true";
    /**
     * Parses the Function child of an Rsp into a FunctionXmlElement; it is created once in the
     * constructor and reused for every response.
     */
    private FunctionParser functionParser;
    private static int id = 0;
    /**
     * Null until attachDebugHandler is called; handleDebug, handleInfo and handleError drop their
     * messages while it is null.
     */
    private IDebugHandler debugHandler;

    /**
     * Each read method ends by calling the listener given here with the object it built.
     */
    public ResponseHandler(EnvelopeListener listener) {
        functionParser = new FunctionParser();
        this.envelopeListener = listener;
        this.parser = Xml.newPullParser();
    }

    /**
     * Forwards straight to the listener and does not touch any parser.
     */
    public void checkWhetherCommandTimeout() {
        envelopeListener.checkWhetherCommandTimeout();
    }

    /**
     * Only the url attribute is kept from Dat, and the element content is read by
     * DataValueHandler.parseObjectData.
     */
    public void readData(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_DAT);
        DatResponse dataResponse = new DatResponse();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("url".equals(parser.getAttributeName(i))) {
                dataResponse.setUrl(parser.getAttributeValue(i));
            }
        }
        // The ObjectValue is attached before parsing, so DataValueHandler fills the same instance
        // that the listener later receives.
        dataResponse.setData(new ObjectValue());
        DataValueHandler.parseObjectData(dataResponse.getData(), parser);
        envelopeListener.datEnvelopeReceived(dataResponse);
    }

    /**
     * The msg attribute is copied, then child elements choose the status constant; a child with
     * any other name is skipped together with its content.
     */
    public void readStatus(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_STATUS);
        Status status = new Status();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("msg".equals(parser.getAttributeName(i))) {
                status.setMsg(parser.getAttributeValue(i));
            }
        }
        // The loop stops at the first END_TAG that next() returns. A skipped child is consumed
        // through its own end tag by skip, so only end tags met directly here stop the loop. If no
        // known child is seen, status is delivered without setStatus having been called.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            npeExceptionBug(name, "NPE from readStatus");
            if (name.equals("Init")) {
                status.setStatus(Status.STATUS_INIT);
            } else if (name.equals("Alive")) {
                status.setStatus(Status.STATUS_ALIVE);
            } else if (name.equals("Bye")) {
                status.setStatus(Status.STATUS_BYE);
            } else if (name.equals("Dataloss")) {
                status.setStatus(Status.STATUS_DATA_LOSS);
            } else {
                skip(parser);
            }
        }
        envelopeListener.statusEnvelopeReceived(status);
    }

    /**
     * Sends a debug message when a START_TAG gives a null name; it only logs and does not alter
     * what the caller does next.
     */
    private void npeExceptionBug(String name, String s) {
        if (name == null) {
            handleDebug(s);
        }
    }

    /**
     * Reads the Rsp header attributes into a BaseResponse, then replaces it with a more specific
     * response chosen by the first child element's name, and delivers whichever object results.
     */
    public void readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, TAG_RSP);
        BaseResponse base = new BaseResponse();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("id".equals(parser.getAttributeName(i))) {
                // A non-numeric id makes Long.parseLong throw NumberFormatException out of this
                // method, so nothing is delivered for that envelope.
                base.setId(Long.parseLong(parser.getAttributeValue(i)));
            } else if ("status".equals(parser.getAttributeName(i))) {
                // The raw status text is kept next to its converted code, because convertStatus
                // folds every unknown text into STATUS_ERROR.
                base.setStatus(convertStatus(parser.getAttributeValue(i)));
                base.setStatusString(parser.getAttributeValue(i));
            } else if ("msg".equals(parser.getAttributeName(i))) {
                base.setMsg(parser.getAttributeValue(i));
            }
        }
        // skip text content before the first child element
        while (parser.next() == XmlPullParser.TEXT) {

        }
        // An empty Rsp leaves the parser on END_TAG here, so the plain BaseResponse with only
        // header fields is delivered. Only the first child element is examined; an unknown one is
        // skipped and the base response is still delivered.
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (TAG_OBJECT_DATA.equals(name)) {
                base = parseGetResponse(base, parser);
            } else if (TAG_CAPABILITIES.equals(name)) {
                base = parseProtocolResponse(base, parser);
            } else if (TAG_URL_LIST.equals(name)) {
                base = parseDirResponse(base, parser);
            } else if (TAG_CHALLENGE.equals(name)) {
                base = parseChallengeResponse(base, parser);
            } else if (TAG_OBJECT.equals(name)) {
                base = InterfaceHandler.parseObject(base, parser, TAG_OBJECT);
            } else if (ELEMENT_FUNCTION.equals(name)) {
                // The new response is given base through set, as the parse helpers do, before it
                // takes base's place.
                final FunctionXmlElement functionXmlElement = functionParser.parse(parser);
                final FunctionResponse functionResponse = new FunctionResponse(functionXmlElement);
                functionResponse.set(base);
                base = functionResponse;
            } else if (TAG_RESULT.equals(name)) {
                base = createResultResponse(base, parser);
            } else if (TAG_TYPE.equals(name)) {
                base = InterfaceHandler.parseObject(base, parser, TAG_TYPE);
            } else {
                skip(parser);
            }
        }
        envelopeListener.responseEnvelopeReceived(base);
    }

    /**
     * Maps a Result value element name to the parameter type its setter must declare. Txt and Tim
     * both map to String, Abs maps to primitive double, Rel to primitive float, and Act to
     * primitive boolean. Enm maps to the Enum marker, which is later replaced by the concrete enum
     * class, and any other name gives null.
     */
    private Class getXmlClass(String name) {
        Class clazz;
        switch (name) {
            case "Enm":
                clazz = Enum.class;
                break;
            case "Txt":
                clazz = String.class;
                break;
            case "Abs":
                clazz = double.class;
                break;
            case "Rel":
                clazz = float.class;
                break;
            case "Act":
                clazz = boolean.class;
                break;
            case "Tim":
                clazz = String.class;
                break;
            case "Bin":
                clazz = byte[].class;
                break;
            default:
                clazz = null;
                break;
        }
        return clazz;
    }

    /**
     * The first attribute of Result names the result class. For example, "Foo" loads
     * cz.sellania.mibcm.data.mib.function.result.FooResult, which needs a public no-argument
     * constructor. Value elements are read until ExlapElements.isResultEntity accepts the current
     * name.
     */
    private ResultResponse createResultResponse(BaseResponse base, XmlPullParser parser) throws IOException, XmlPullParserException {
        final ResultResponse resultResponse = new ResultResponse();
        resultResponse.set(base);
        parser.require(XmlPullParser.START_TAG, null, TAG_RESULT);
        final StringBuilder builder = new StringBuilder();
        // Attribute order matters here: the first attribute of Result is taken as the result name,
        // whatever that attribute is called.
        final String name = parser.getAttributeValue(0);
        final String resultClassName = builder.append("cz.sellania.mibcm.data.mib.function")
                .append(".result.").append(name).append("Result").toString();
        Exception resultClassException = null;
        try {
            final Class<?> resultClazz = Class.forName(resultClassName);
            final BaseFunctionResult baseFunctionResult = (BaseFunctionResult) resultClazz.getConstructor().newInstance();
            resultResponse.setBaseFunctionResult(baseFunctionResult);
            // Moves off the Result start tag. Events that are not START_TAG, such as whitespace
            // text, fall through to the next() call at the end of each pass.
            parser.next();
            while (!ExlapElements.isResultEntity(parser.getName())) {
                String fieldName;
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Each value element must carry the field name as its first attribute and the
                    // text value as its second. For example, an Abs element with attributes
                    // "Speed" and "12.5" calls setSpeed(double) with what
                    // DataValueHandler.parseDouble returns for "12.5".
                    fieldName = parser.getAttributeValue(0);
                    final String value = parser.getAttributeValue(1);
                    Object objectValue = value;
                    Class xmlClass = getXmlClass(parser.getName());
                    if (xmlClass.equals(double.class)) {
                        objectValue = DataValueHandler.parseDouble(value);
                    } else if (xmlClass.equals(float.class)) {
                        objectValue = DataValueHandler.parseFloat(value);
                    } else if (xmlClass.equals(boolean.class)) {
                        objectValue = Boolean.valueOf(value);
                    } else if (xmlClass.equals(Enum.class)) {
                        // The enum class name joins field name and result name. For example, field
                        // "Mode" in result "Foo" loads
                        // cz.sellania.mibcm.data.mib.function.types.ModeFoo. Matching is
                        // case-insensitive, and with no match the setter receives null.
                        final Class<Enum<?>> enumClass = (Class<Enum<?>>) Class.forName("cz.sellania.mibcm.data.mib.function.types." + fieldName + name);
                        // the setter takes the concrete enum type
                        xmlClass = enumClass;
                        final Enum<?>[] enumConstants = enumClass.getEnumConstants();
                        objectValue = null;
                        for (int i = 0; i < enumConstants.length; i++) {
                            Enum<?> enumValue = enumConstants[i];
                            String xml = enumValue.name();
                            if (xml.toLowerCase().equals(value.toLowerCase())) {
                                objectValue = enumValue;
                                break;
                            }
                        }
                    } else if (xmlClass.equals(byte[].class)) {
                        // binary values are not converted
                        objectValue = null;
                    }
                    String methodName = "set" + JavaClassGenerator.capitalize(fieldName);
                    // getMethod needs an exact parameter type match, so a setter declared with
                    // Double instead of double, or with an enum other than the loaded one, is not
                    // found and raises NoSuchMethodException. Method.invoke unboxes objectValue
                    // for primitive parameters.
                    final Method setMethod = resultClazz.getMethod(methodName, xmlClass);
                    setMethod.invoke(baseFunctionResult, objectValue);
                }
                parser.next();
            }
        } catch (final ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                InstantiationException | IllegalAccessException e) {
            resultClassException = e;
        } catch (final Exception e) {
            resultClassException = e;
        }
        if (resultClassException != null) {
            // A result class that could not be created still gets a result carrying the failure.
            if (resultResponse.getBaseFunctionResult() == null) {
                resultResponse.setBaseFunctionResult(new BaseFunctionResult(name));
            }
            // When the result object was already created, it keeps the fields set before the
            // failure and also carries the exception.
            resultResponse.getBaseFunctionResult().setConstructException(resultClassException);
        }
        return resultResponse;
    }

    /**
     * A new ObjectValue is filled from the ObjectData child by DataValueHandler.parseObjectData
     * and stored on a GetResponse that carries the base header.
     */
    private GetResponse parseGetResponse(BaseResponse base, XmlPullParser parser) throws IOException, XmlPullParserException {
        GetResponse getResponse = new GetResponse();
        getResponse.set(base);
        parser.require(XmlPullParser.START_TAG, null, TAG_OBJECT_DATA);
        ObjectValue objectValue = new ObjectValue();
        DataValueHandler.parseObjectData(objectValue, parser);
        getResponse.setObjectData(objectValue);
        return getResponse;
    }

    /**
     * Only the nonce attribute is read. The parser is not advanced, so the Challenge element's
     * content and end tag remain for the caller.
     */
    private ChallengeResponse parseChallengeResponse(BaseResponse base, XmlPullParser parser) throws IOException, XmlPullParserException {
        ChallengeResponse challengeResponse = new ChallengeResponse();
        challengeResponse.set(base);
        parser.require(XmlPullParser.START_TAG, null, TAG_CHALLENGE);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("nonce".equals(parser.getAttributeName(i))) {
                challengeResponse.setNonce(parser.getAttributeValue(i));
            }
        }
        return challengeResponse;
    }

    /**
     * Collects one MatchUrl per Match child until the closing UrlList tag; other children are
     * skipped together with their content.
     */
    private DirResponse parseDirResponse(BaseResponse base, XmlPullParser parser) throws IOException, XmlPullParserException {
        DirResponse dirResponse = new DirResponse();
        dirResponse.set(base);
        parser.require(XmlPullParser.START_TAG, null, TAG_URL_LIST);
        while (true) {
            // Only the end tag named UrlList ends the loop, so the end tags of Match elements are
            // passed over.
            if (parser.next() == XmlPullParser.END_TAG && TAG_URL_LIST.equals(parser.getName())) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            npeExceptionBug(name, "NPE from parseDirResponse");
            if (name.equals("Match")) {
                MatchUrl matchUrl = new MatchUrl();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if ("url".equals(parser.getAttributeName(i))) {
                        matchUrl.setUrl(parser.getAttributeValue(i));
                    } else if ("isSubscribed".equals(parser.getAttributeName(i))) {
                        // isSubscribed is true only for the exact text "true"; any other value,
                        // including "True", gives false.
                        matchUrl.setSubscribed("true".equals(parser.getAttributeValue(i)));
                    }
                }
                dirResponse.getUrls().add(matchUrl);
            } else {
                skip(parser);
            }
        }
        return dirResponse;
    }

    /**
     * Copies description, service and version from the Capabilities attributes, then reads
     * Supports children into one Supports1_3 object.
     */
    private ProtocolResponse parseProtocolResponse(BaseResponse base, XmlPullParser parser) throws IOException, XmlPullParserException {
        ProtocolResponse protocolResponse = new ProtocolResponse();
        protocolResponse.set(base);
        protocolResponse.setCapabilities(new Capabilities());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("description".equals(parser.getAttributeName(i))) {
                protocolResponse.getCapabilities().setDescription(parser.getAttributeValue(i));
            } else if ("service".equals(parser.getAttributeName(i))) {
                protocolResponse.getCapabilities().setService(parser.getAttributeValue(i));
            } else if ("version".equals(parser.getAttributeName(i))) {
                protocolResponse.getCapabilities().setVersion(parser.getAttributeValue(i));
            }
        }
        // Created and set on the capabilities before the loop, so it is present even when no
        // Supports child is read.
        Supports1_3 support = new Supports1_3();
        protocolResponse.getCapabilities().setSupports(support);
        // As in readStatus, the loop ends at the first END_TAG returned by next().
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            npeExceptionBug(name, "NPE from parseProtocolResponse");
            if (name.equals("Supports")) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if ("protocol".equals(parser.getAttributeName(i))) {
                        // A protocol value other than "1.3" skips the whole Supports element and
                        // stops reading its attributes. Flags from attributes listed before
                        // protocol have already been applied by then.
                        if (!"1.3".equals(parser.getAttributeValue(i))) {
                            skip(parser);
                            break;
                        }
                    } else if ("authenticate".equals(parser.getAttributeName(i))) {
                        // Each flag is true only for the exact text "true".
                        support.setAuthenticate("true".equals(parser.getAttributeValue(i)));
                    } else if ("interface".equals(parser.getAttributeName(i))) {
                        support.setInterface("true".equals(parser.getAttributeValue(i)));
                    } else if ("datTimeStamp".equals(parser.getAttributeName(i))) {
                        support.setDatTimeStamp("true".equals(parser.getAttributeValue(i)));
                    } else if ("heartbeat".equals(parser.getAttributeName(i))) {
                        support.setHeartbeat("true".equals(parser.getAttributeValue(i)));
                    }
                }
            }
        }
        return protocolResponse;
    }

    /**
     * Maps the Rsp status text to a BaseResponse code. Matching is exact and case-sensitive,
     * "authentication failed" contains a space, and every unknown text becomes STATUS_ERROR.
     */
    private int convertStatus(String status) {
        switch (status) {
            case "ok":
                return BaseResponse.STATUS_OK;
            case "error":
                return BaseResponse.STATUS_ERROR;
            case "internalError":
                return BaseResponse.STATUS_INTERNAL_ERROR;
            case "syntaxError":
                return BaseResponse.STATUS_SYNTAX_ERROR;
            case "noMatchingUrl":
                return BaseResponse.STATUS_NO_MATCHING_URL;
            case "accessViolation":
                return BaseResponse.STATUS_ACCESS_VIOLATION;
            case "protocolNotSupported":
                return BaseResponse.STATUS_PROTOCOL_NOT_SUPPORTED;
            case "authentication failed":
                return BaseResponse.STATUS_AUTH_FAILED;
            case "processing":
                return BaseResponse.STATUS_PROCESSING;
            default:
                return BaseResponse.STATUS_ERROR;
        }
    }

    /**
     * Consumes the current element with all its descendants and leaves the parser on its matching
     * END_TAG. It must be called on a START_TAG, or it throws IllegalStateException. For
     * <A><B/></A> starting at A, depth goes to 2 at B, back to 1 at B's end and to 0 at A's end,
     * where it stops; text events do not change depth.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException, IllegalStateException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    @Override
    public void attachDebugHandler(IDebugHandler debugHandler) {
        this.debugHandler = debugHandler;
        DataValueHandler.attachDebugHandler(debugHandler);
    }

    /**
     * Each message is prefixed with the current thread name, and nothing is sent while no handler
     * is attached.
     */
    private void handleDebug(String data) {
        String currentThreadName = Thread.currentThread().getName();
        if (debugHandler != null) debugHandler.onHandleDebug(currentThreadName + " ResponseParser " + data);
    }

    private void handleInfo(String data) {
        String currentThreadName = Thread.currentThread().getName();
        if (debugHandler != null) debugHandler.onHandleInfo(currentThreadName + "ResponseParser " + data);
    }

    /**
     * Error-level counterpart of handleDebug; it also does nothing without a handler.
     */
    private void handleError(String data) {
        String currentThreadName = Thread.currentThread().getName();
        if (debugHandler != null) debugHandler.onHandleError(currentThreadName + "ResponseParser " + data);
    }
}
