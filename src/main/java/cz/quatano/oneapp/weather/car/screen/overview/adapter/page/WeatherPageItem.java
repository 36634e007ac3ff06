/*
 * Wraps one item view of a weather page and forwards binding to the WeatherFullView found inside
 * it by id. The current-location flag must be set before setOutsideTemperature, because the
 * temperature is passed on only while the flag is true. setVisibility changes both the wrapper
 * view and the inner detail view.
 */
package cz.quatano.oneapp.weather.car.screen.overview.adapter.page;

import android.view.View;

import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.view.WeatherFullView;

public class WeatherPageItem {

    private View itemView;
    private WeatherFullView weatherFullView;
    private boolean isCurrentLocation;

    public WeatherPageItem(View v) {
        itemView = v;
        weatherFullView = (WeatherFullView) v.findViewById(R.id.weather_detail);
    }

    public void bindView(WeatherCache cache){
        weatherFullView.bind(cache);
    }

    public void setVisibility(int visibility){
        itemView.setVisibility(visibility);
        weatherFullView.setVisibility(visibility);
    }

    public boolean isCurrentLocation() {
        return isCurrentLocation;
    }

    public void setCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
        weatherFullView.showLocationArrowIcon(isCurrentLocation);
    }

    public void setOutsideTemperature(OutsideTemperature outsideTemperature) {
        if (isCurrentLocation){
            weatherFullView.setOutsideTemperature(outsideTemperature);
        }
    }
}
