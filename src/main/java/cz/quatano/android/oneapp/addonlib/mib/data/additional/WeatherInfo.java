/*
 * Describes one weather condition within a forecast, filled by Gson from the keys id, main,
 * description and icon. getIcon passes the raw icon string, the state and a day flag to
 * WeatherIcon.parseWeatherIcon.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherIcon;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;

public class WeatherInfo {

    @SerializedName("id")
    int mId;

    @SerializedName("main")
    WeatherState mState;

    @SerializedName("description")
    String mDescription;

    @SerializedName("icon")
    String mIcon;

    public WeatherInfo() {
    }

    public WeatherInfo(int mId, WeatherState mState, String mDescription) {
        this.mId = mId;
        this.mState = mState;
        this.mDescription = mDescription;
    }

    public int getId() {
        return mId;
    }

    public WeatherState getState() {
        return mState;
    }

    public String getDescription() {
        return mDescription;
    }

    public WeatherIcon getIcon(Boolean isDay) {
        return WeatherIcon.parseWeatherIcon(mIcon, mState, isDay);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WeatherInfo)) {
            return false;
        }

        // Only the state decides equality, and it is compared with ==. Entries with different ids,
        // descriptions or icons still match.
        return this.mState == ((WeatherInfo) obj).mState;
    }
}
