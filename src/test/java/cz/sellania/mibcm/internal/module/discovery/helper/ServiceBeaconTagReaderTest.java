/*
 * Checks that ServiceBeaconTagReader.parse reads a beacon's address attribute into host and port
 * strings. It must do so whether the element closes itself or has an end tag. It returns null when
 * the root element is not ServiceBeacon.
 */
package cz.sellania.mibcm.internal.module.discovery.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.sellania.mibcm.internal.module.discovery.data.ServiceBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The UDP beacon as BeaconReader parses it: the EXlap host and port come from its address.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBeaconTagReaderTest {

    @Test
    public void addressGivesHostAndPort() throws Exception {
        ServiceBeacon beacon = new ServiceBeaconTagReader().parse("<ServiceBeacon id=\"1\" address=\"socket://10.1.2.3:25010\""
                + " service=\"EXLAP\" version=\"1.3\"/>");

        assertEquals("10.1.2.3", beacon.getExlapServiceInetAddress());
        assertEquals("25010", beacon.getExlapServiceInetPort());
    }

    @Test
    public void beaconWithEndTag() throws Exception {
        ServiceBeacon beacon = new ServiceBeaconTagReader().parse("<ServiceBeacon id=\"1\" address=\"socket://10.1.2.3:25010\""
                + " service=\"EXLAP\" version=\"1.3\"></ServiceBeacon>");

        assertEquals("10.1.2.3", beacon.getExlapServiceInetAddress());
        assertEquals("25010", beacon.getExlapServiceInetPort());
    }

    @Test
    public void beaconWithoutPortOrBeaconElement() throws Exception {
        ServiceBeaconTagReader reader = new ServiceBeaconTagReader();

        // An address with no port part still yields the host, while the port is left null.
        ServiceBeacon noPort = reader.parse("<ServiceBeacon address=\"socket://10.1.2.3\"/>");
        assertEquals("10.1.2.3", noPort.getExlapServiceInetAddress());
        assertNull(noPort.getExlapServiceInetPort());

        assertNull(reader.parse("<Other address=\"socket://10.1.2.3:1\"/>"));
    }
}
