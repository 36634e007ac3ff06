/*
 * Drives ResponseHandler with single XML envelopes and records what it reports through its
 * EnvelopeListener. It checks the typed response objects it builds, including status codes,
 * capabilities, URL lists, challenges, interface descriptions, object data and function results.
 * It also checks the typed values it reads from Dat envelopes and the data classes CarDeserializer
 * fills from them. Each test feeds envelopes through read and then inspects the recorded lists in
 * arrival order.
 */
package cz.sellania.mibcm.internal.module.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.sellania.mibcm.data.mib.Context_State;
import cz.sellania.mibcm.data.mib.Context_States;
import cz.sellania.mibcm.data.mib.Nav_GeoPosition;
import cz.sellania.mibcm.data.mib.Nav_LastDestination;
import cz.sellania.mibcm.data.mib.Nav_LastDestinations;
import cz.sellania.mibcm.data.mib.System_ProximityRecognition;
import cz.sellania.mibcm.data.mib.currentConsumptionPrimary;
import cz.sellania.mibcm.data.mib.function.result.Nav_StartGuidanceResult;
import cz.sellania.mibcm.data.mib.function.types.ResultNav_StartGuidance;
import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.AbsoluteValue;
import cz.sellania.mibcm.internal.module.protocol.data.types.TextValue;
import cz.sellania.mibcm.internal.module.protocol.interfaces.EnvelopeListener;
import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ChallengeResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DatResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DirResponse;
import cz.sellania.mibcm.internal.module.protocol.response.GetResponse;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ProtocolResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ResultResponse;
import cz.sellania.mibcm.internal.module.protocol.response.Status;
import cz.sellania.mibcm.internal.module.protocol.response.common.Supports1_3;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The EXlap envelopes as ExlapClient's reading loop hands them to ResponseHandler, and the data
 * objects CarDeserializer makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    /**
     * Responses, data envelopes and status envelopes collect in separate lists in the order the
     * handler reports them, so tests index them by feed order.
     */
    private final List<BaseResponse> mResponses = new ArrayList<>();
    private final List<DatResponse> mDats = new ArrayList<>();
    private final List<Status> mStatuses = new ArrayList<>();

    /**
     * One handler per test instance, since JUnit builds a fresh instance for each test; the
     * timeout check is ignored because nothing here waits on commands.
     */
    private final ResponseHandler mHandler = new ResponseHandler(new EnvelopeListener() {
        @Override
        public void statusEnvelopeReceived(Status status) {
            mStatuses.add(status);
        }

        @Override
        public void checkWhetherCommandTimeout() {
        }

        @Override
        public void responseEnvelopeReceived(BaseResponse commandResponse) {
            mResponses.add(commandResponse);
        }

        @Override
        public void datEnvelopeReceived(DatResponse datResponse) {
            mDats.add(datResponse);
        }
    });

    /** Feeds one envelope the way ExlapClient does: the parser stands on its start tag. */
    private void read(String xml) throws Exception {
        // Namespace processing is off, so getName returns the plain element name used in the
        // switch below.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        // nextTag skips any leading whitespace and stops on the root start tag, which is the
        // position the handler's read methods expect.
        parser.nextTag();
        switch (parser.getName()) {
            case "Rsp":
                mHandler.readResponse(parser);
                break;
            case "Dat":
                mHandler.readData(parser);
                break;
            // Any root other than Rsp or Dat is treated as a status envelope, as the Status tests
            // rely on.
            default:
                mHandler.readStatus(parser);
                break;
        }
    }

    private BaseResponse response(String xml) throws Exception {
        read(xml);
        // Returns the most recent response, which is the one just fed; if the handler reported
        // none, get(-1) throws IndexOutOfBoundsException.
        return mResponses.get(mResponses.size() - 1);
    }

    @Test
    public void capabilitiesTakeOnlyTheProtocol13Supports() throws Exception {
        // Two Supports elements are given, and only the one with protocol 1.3 must end up in
        // getSupports; the 1.2 entry has authenticate false, so hasAuthenticate being true shows
        // which one was kept.
        BaseResponse response = response("<Rsp id=\"101\" status=\"ok\">\n"
                + "  <Capabilities description=\"unit\" service=\"EXLAP\" version=\"0815.123\">\n"
                + "    <Supports protocol=\"1.2\" authenticate=\"false\"/>\n"
                + "    <Supports protocol=\"1.3\" authenticate=\"true\" heartbeat=\"true\" interface=\"TRUE\"/>\n"
                + "  </Capabilities>\n</Rsp>");

        assertTrue(response instanceof ProtocolResponse);
        assertEquals(101, response.getId());
        // The version is kept as the raw text 0815.123, not parsed as a number.
        assertEquals("0815.123", ((ProtocolResponse) response).getCapabilities().getVersion());
        Supports1_3 supports = ((ProtocolResponse) response).getCapabilities().getSupports();
        assertTrue(supports.hasAuthenticate());
        assertTrue(supports.hasHeartbeat());
        // only the exact text "true" counts
        assertFalse(supports.hasInterface());
    }

    @Test
    public void statusTextsMapToCodesAndUnknownIsError() throws Exception {
        // Each known status text maps to its own code; the texts include a space and mixed case
        // exactly as written here.
        assertEquals(BaseResponse.STATUS_NO_MATCHING_URL, response("<Rsp id=\"1\" status=\"noMatchingUrl\"/>").getStatus());
        assertEquals(BaseResponse.STATUS_AUTH_FAILED, response("<Rsp id=\"2\" status=\"authentication failed\"/>").getStatus());
        assertEquals(BaseResponse.STATUS_PROCESSING, response("<Rsp id=\"3\" status=\"processing\"/>").getStatus());

        // An unrecognised status text becomes STATUS_ERROR, while the original text stays
        // available through getStatusString and msg is still read.
        BaseResponse unknown = response("<Rsp id=\"4\" status=\"strange\" msg=\"why\"/>");
        assertEquals(BaseResponse.STATUS_ERROR, unknown.getStatus());
        assertEquals("strange", unknown.getStatusString());
        assertEquals("why", unknown.getMsg());
        // With no child element the handler builds a plain BaseResponse, not one of its
        // subclasses.
        assertEquals(BaseResponse.class, unknown.getClass());
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericIdFails() throws Exception {
        // The id attribute is parsed as an integer, and a non-numeric id escapes read as
        // NumberFormatException instead of being reported through the listener.
        read("<Rsp id=\"x\" status=\"ok\"/>");
    }

    @Test
    public void dirChallengeAndInterfaceResponses() throws Exception {
        // A UrlList child makes a DirResponse with one entry per Match, in document order.
        DirResponse dir = (DirResponse) response("<Rsp id=\"5\" status=\"ok\">\n  <UrlList>\n"
                + "    <Match url=\"vehicleSpeed\" isSubscribed=\"true\"/>\n"
                + "    <Match url=\"Nav_Heading\" isSubscribed=\"TRUE\"/>\n  </UrlList>\n</Rsp>");
        assertEquals(2, dir.getUrls().size());
        assertEquals("vehicleSpeed", dir.getUrls().get(0).getUrl());
        assertTrue(dir.getUrls().get(0).isSubscribed());
        // The second entry says TRUE in capitals and must come out as not subscribed.
        assertFalse(dir.getUrls().get(1).isSubscribed());

        // The nonce is returned exactly as sent, with no decoding.
        ChallengeResponse challenge = (ChallengeResponse) response("<Rsp id=\"6\" status=\"ok\">\n  <Challenge nonce=\"abc==\"/>\n</Rsp>");
        assertEquals("abc==", challenge.getNonce());

        // An Object child makes an InterfaceResponse whose fields are keyed by name; the element
        // names Absolute and Text map to the short type names Abs and Txt.
        InterfaceResponse object = (InterfaceResponse) response("<Rsp id=\"7\" status=\"ok\">\n  <Object url=\"vehicleSpeed\">\n"
                + "    <Absolute name=\"speed\" unit=\"km/h\"/>\n    <Text name=\"state\"/>\n  </Object>\n</Rsp>");
        assertEquals("vehicleSpeed", object.getUrl());
        assertEquals("Abs", object.getFields().get("speed").getType());
        assertEquals("Txt", object.getFields().get("state").getType());
    }

    @Test
    public void statusChildrenMapToCodes() throws Exception {
        // Status envelopes carry their meaning in the child element name; msg is an attribute on
        // the Status element itself.
        read("<Status>\n  <Init/>\n</Status>");
        read("<Status msg=\"going\">\n  <Bye/>\n</Status>");
        read("<Status>\n  <Unknown/>\n</Status>");

        assertEquals(Status.STATUS_INIT, mStatuses.get(0).getStatus());
        assertEquals(Status.STATUS_BYE, mStatuses.get(1).getStatus());
        assertEquals("going", mStatuses.get(1).getMsg());
        // An unknown child gives STATUS_NONE rather than an error or an exception.
        assertEquals(Status.STATUS_NONE, mStatuses.get(2).getStatus());
    }

    @Test
    public void datValuesBecomeTypedValuesAndDataObjects() throws Exception {
        // Abs values are read as doubles, Enm and Txt as text, and the optional state attribute is
        // kept alongside the value.
        read("<Dat url=\"currentConsumptionPrimary\">\n"
                + "  <Abs name=\"value\" val=\"6.5\" state=\"ok\"/>\n"
                + "  <Enm name=\"state\" val=\"ok\"/>\n"
                + "  <Txt name=\"unit\" val=\"l/100km\"/>\n"
                + "  <Abs name=\"broken\" val=\"abc\"/>\n"
                + "  <Abs name=\"far\" val=\"-INF\"/>\n"
                + "</Dat>");

        DatResponse dat = mDats.get(0);
        assertEquals("currentConsumptionPrimary", dat.getUrl());
        ObjectValue data = dat.getData();
        assertEquals("ok", data.get("value").getState());
        // An unparsable number such as abc becomes NaN instead of failing the whole envelope.
        assertTrue(Double.isNaN(((AbsoluteValue) data.get("broken")).getVal()));
        // The text -INF is read as negative infinity.
        assertEquals(Double.NEGATIVE_INFINITY, ((AbsoluteValue) data.get("far")).getVal(), 0);

        // CarDeserializer matches each value name to the data class member of that name, so value,
        // state and unit fill getvalue, getstate and getunit; the Enm value also lands as a plain
        // string.
        currentConsumptionPrimary consumption = (currentConsumptionPrimary) new CarDeserializer().deserialize(data, currentConsumptionPrimary.class);
        assertEquals(6.5, consumption.getvalue(), 0);
        assertEquals("ok", consumption.getstate());
        assertEquals("l/100km", consumption.getunit());
    }

    @Test
    public void capitalisedKeysAndActivityValuesFillFields() throws Exception {
        // Names starting with a capital, such as Latitude and Longitude, must still reach
        // getLatitude and getLongitude.
        read("<Dat url=\"Nav_GeoPosition\">\n  <Abs name=\"Latitude\" val=\"50.08\"/>\n  <Abs name=\"Longitude\" val=\"14.42\"/>\n</Dat>");
        // An Act value sent as TRUE in capitals.
        read("<Dat url=\"System_ProximityRecognition\">\n  <Act name=\"inRange\" val=\"TRUE\"/>\n</Dat>");

        Nav_GeoPosition position = (Nav_GeoPosition) new CarDeserializer().deserialize(mDats.get(0).getData(), Nav_GeoPosition.class);
        assertEquals(50.08, position.getLatitude(), 0);
        assertEquals(14.42, position.getLongitude(), 0);

        // only the exact text "true" is true
        System_ProximityRecognition proximity = (System_ProximityRecognition) new CarDeserializer()
                .deserialize(mDats.get(1).getData(), System_ProximityRecognition.class);
        assertFalse(proximity.getInRange());
    }

    @Test
    public void listElementsBecomeEntries() throws Exception {
        // Each Elem inside a List becomes one entry of the data class's list, in document order;
        // the Abs id 14 is read as 14.0.
        read("<Dat url=\"Nav_LastDestinations\">\n  <List name=\"Destinations\">\n"
                + "    <Elem>\n      <Txt name=\"Descriptor\" val=\"Example Street 1\"/>\n      <Abs name=\"id\" val=\"14\"/>\n    </Elem>\n"
                + "    <Elem>\n      <Txt name=\"Descriptor\" val=\"Undescribed\"/>\n      <Txt name=\"id\" val=\"\"/>\n    </Elem>\n"
                + "  </List>\n</Dat>");
        // The same list handling serves a second data class whose entries hold a text Name and an
        // enumerated State.
        read("<Dat url=\"Context_States\">\n  <List name=\"Contexts\">\n"
                + "    <Elem>\n      <Txt name=\"Name\" val=\"MediaControl\"/>\n      <Enm name=\"State\" val=\"NotActive\"/>\n    </Elem>\n"
                + "  </List>\n</Dat>");

        CarDeserializer deserializer = new CarDeserializer();
        List<Nav_LastDestination> destinations = ((Nav_LastDestinations) deserializer.deserialize(mDats.get(0).getData(),
                Nav_LastDestinations.class)).getDestinations();
        assertEquals(2, destinations.size());
        assertEquals("Example Street 1", destinations.get(0).getDescriptor());
        assertEquals(14.0, destinations.get(0).getid(), 0);
        // an id that is not a number becomes null
        assertNull(destinations.get(1).getid());

        List<Context_State> contexts = ((Context_States) deserializer.deserialize(mDats.get(1).getData(), Context_States.class)).getContexts();
        assertEquals(1, contexts.size());
        assertEquals("MediaControl", contexts.get(0).getName());
        assertEquals("NotActive", contexts.get(0).getState());
    }

    @Test
    public void objectAndAlternativeKeepTheirMembersAndTheNextValue() throws Exception {
        // Obj and Alt children are kept as nested lists under their own names and are not merged
        // into the top level. The Abs after the Alt must still be read, which shows the parser
        // leaves each nested element fully before going on.
        read("<Dat url=\"Nav_GeoPosition\">\n  <Obj name=\"Position\">\n    <Abs name=\"Latitude\" val=\"50.08\"/>\n  </Obj>\n"
                + "  <Alt name=\"Choice\">\n    <Txt name=\"Street\" val=\"Main\"/>\n  </Alt>\n  <Abs name=\"Longitude\" val=\"14.42\"/>\n</Dat>");

        ObjectValue data = mDats.get(0).getData();
        // Latitude appears only inside the Position object, so a top-level lookup finds nothing.
        assertNull(data.get("Latitude"));
        assertEquals(50.08, ((AbsoluteValue) data.getList("Position").get(0).get("Latitude")).getVal(), 0);
        assertEquals("Main", ((TextValue) data.getList("Choice").get(0).get("Street")).getVal());
        assertEquals(14.42, ((AbsoluteValue) data.get("Longitude")).getVal(), 0);
    }

    @Test
    public void getResponseCarriesObjectData() throws Exception {
        // An ObjectData child makes a GetResponse whose values are typed the same way as Dat
        // values; 88 is read as 88.0.
        GetResponse get = (GetResponse) response("<Rsp id=\"8\" status=\"ok\">\n  <ObjectData url=\"vehicleSpeed\">\n"
                + "    <Abs name=\"speed\" val=\"88\"/>\n    <Txt name=\"unit\" val=\"km/h\"/>\n  </ObjectData>\n</Rsp>");
        assertEquals(88.0, ((AbsoluteValue) get.getObjectData().get("speed")).getVal(), 0);
        assertEquals("km/h", ((TextValue) get.getObjectData().get("unit")).getVal());
    }

    @Test
    public void resultFillsTheFunctionResultOrRecordsWhyNot() throws Exception {
        // The Result url chooses the function result class to fill; the lowercase text successful
        // maps to the enum constant Successful.
        ResultResponse result = (ResultResponse) response("<Rsp id=\"9\" status=\"ok\">\n  <Result url=\"Nav_StartGuidance\">\n"
                + "    <Enm name=\"Result\" val=\"successful\"/>\n  </Result>\n</Rsp>");
        // A null construct exception means every member was set without error.
        assertNull(result.getBaseFunctionResult().getConstructException());
        assertEquals(ResultNav_StartGuidance.Successful, ((Nav_StartGuidanceResult) result.getBaseFunctionResult()).getResult());

        // a member the result class has no setter for is reported, not thrown
        ResultResponse broken = (ResultResponse) response("<Rsp id=\"10\" status=\"ok\">\n  <Result url=\"Nav_StartGuidance\">\n"
                + "    <Txt name=\"Other\" val=\"x\"/>\n  </Result>\n</Rsp>");
        assertNotNull(broken.getBaseFunctionResult().getConstructException());

        // so is a function the library has no result class for
        ResultResponse unknown = (ResultResponse) response("<Rsp id=\"11\" status=\"ok\">\n  <Result url=\"Nav_Unknown\">\n"
                + "    <Txt name=\"Other\" val=\"x\"/>\n  </Result>\n</Rsp>");
        assertNotNull(unknown.getBaseFunctionResult().getConstructException());
    }
}
