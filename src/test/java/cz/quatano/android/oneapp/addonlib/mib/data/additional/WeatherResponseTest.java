/*
 * Checks that Gson parses a forecast response into a Weather with the city name, the coordinates
 * and the first days of the list. Missing parts give a null name, coordinates of 0 and null days
 * instead of exceptions.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class WeatherResponseTest {

    @Test
    public void forecastResponseKeepsThreeDaysAndThePlace() {
        String json = "{\"city\":{\"name\":\"Mlada Boleslav\",\"coord\":{\"lat\":50.41,\"lon\":14.9}},"
                + "\"list\":[{\"temp\":{\"day\":21.5}},{\"temp\":{\"day\":18}},{\"temp\":{\"day\":15}},{\"temp\":{\"day\":9}}]}";

        // The third list entry, 15, is the day after tomorrow; the fourth entry, 9, lies beyond
        // every day checked.
        Weather weather = new Gson().fromJson(json, WeatherResponse.class).toWeather();

        assertEquals("Mlada Boleslav", weather.getLocation());
        assertEquals(50.41, weather.getLatitude(), 0);
        assertEquals(14.9, weather.getLongitude(), 0);
        assertEquals(21.5, weather.getToday().getTemperature().getAverage(), 0);
        assertEquals(15, weather.getTheDayAfterTomorrow().getTemperature().getAverage(), 0);
    }

    @Test
    public void missingCityOrCoordinatesGiveAnUnknownPlaceAtZero() {
        Weather noCity = new Gson().fromJson("{\"list\":[{}]}", WeatherResponse.class).toWeather();
        Weather noCoords = new Gson().fromJson("{\"city\":{\"name\":\"Praha\"}}", WeatherResponse.class).toWeather();

        assertNull(noCity.getLocation());
        assertEquals(0, noCity.getLatitude(), 0);
        // A one-entry list has no second day, so tomorrow is null.
        assertNull(noCity.getTomorrow());
        assertEquals("Praha", noCoords.getLocation());
        assertEquals(0, noCoords.getLongitude(), 0);
        // With no list at all, even today is null.
        assertNull(noCoords.getToday());
    }
}
