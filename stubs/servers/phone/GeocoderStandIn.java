/*
 * Stand-in for the phone's geocoding service (a platform service with no backend here), as a
 * Robolectric shadow of Geocoder that a test names in its @Config: it knows the three places of
 * the weather replacement and answers as a device does (an ArrayList, at most maxResults).
 */
package phone;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static final Object[][] PLACES = {
            {"Prague", "Czechia", 50.088, 14.421},
            {"Munich", "Germany", 48.137, 11.575},
            {"Vienna", "Austria", 48.208, 16.373},
    };

    @Implementation
    protected static boolean isPresent() {
        // Fixed to true here, where the platform's Geocoder.isPresent reports whether the device
        // has a geocoding backend at all.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // No range check: the platform's Geocoder throws IllegalArgumentException for a latitude
        // outside -90..90 or a longitude outside -180..180, which here just finds no place and
        // returns an empty list.
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double distance = Math.hypot((double) place[2] - latitude, (double) place[3] - longitude);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        ArrayList<Address> result = new ArrayList<>();
        if (best < 1 && maxResults > 0) {
            result.add(address(nearest));
        }
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        ArrayList<Address> result = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (result.size() < maxResults
                    && ((String) place[0]).toLowerCase(Locale.ROOT).startsWith(locationName.toLowerCase(Locale.ROOT))) {
                result.add(address(place));
            }
        }
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        ArrayList<Address> result = new ArrayList<>();
        for (Address address : getFromLocationName(locationName, maxResults)) {
            if (address.getLatitude() >= lowerLeftLatitude && address.getLatitude() <= upperRightLatitude
                    && address.getLongitude() >= lowerLeftLongitude && address.getLongitude() <= upperRightLongitude) {
                result.add(address);
            }
        }
        return result;
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality((String) place[0]);
        address.setCountryName((String) place[1]);
        address.setLatitude((double) place[2]);
        address.setLongitude((double) place[3]);
        address.setAddressLine(0, place[0] + ", " + place[1]);
        return address;
    }
}
