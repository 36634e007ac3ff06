/*
 * Gson target for a weather reply holding a city and a forecast list. toWeather hands both, which
 * may be null, to the Weather constructor.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import com.google.gson.annotations.SerializedName;

public class WeatherResponse {

    @SerializedName("city")
    City mCity;

    @SerializedName("list")
    Forecast[] mForecastList;

    public Weather toWeather() {
        return new Weather(mForecastList, mCity);
    }
}
