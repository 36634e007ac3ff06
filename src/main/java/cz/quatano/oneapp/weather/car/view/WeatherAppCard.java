/*
 * Shows a launcher card with one temperature line and an optional location subtitle, fed by
 * Weather and OutsideTemperature updates from the app's data client. It registers for both types
 * when attached to a window and releases them when detached. Each update is moved to the main
 * thread, and the most recent update of either type replaces the card's contents. While the card
 * is disabled, or when there is no temperature, it shows the plain weather title and hides the
 * subtitle.
 */
package cz.quatano.oneapp.weather.car.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Forecast;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.AppCardBase;
import cz.quatano.oneapp.weather.Application;

public class WeatherAppCard extends AppCardBase implements DataListener {

    private TextView mTitle;
    private TextView mSubText;

    public WeatherAppCard(Context context) {
        super(context);

        mBadge.setVisibility(View.GONE);

        mIcon.setImageResource(R.drawable.ic_weather);

        // The two-line content layout is inflated into the base card's content container, and the
        // two text views below are looked up in it.
        inflate(getContext(), R.layout.car_app_card_content_two_lines, mContent);

        mTitle = (TextView) findViewById(R.id.text);
        mSubText = (TextView) findViewById(R.id.text2);

        // Starts in the placeholder state until the first data update arrives.
        updateUi(null, null, null);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Application application = Application.getInstance();
        application.getMibDataClient().addDataListener(this, Weather.class);
        application.getMibDataClient().addDataListener(this, OutsideTemperature.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Application.getInstance().getMibDataClient().releaseDataListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling clears the card right away. Enabling it again restores nothing until the next
        // data update.
        if (!enabled){
            updateUi(null, null, null);
        }
    }

    private void updateUi(@Nullable Double temperature, @Nullable TemperatureUnit temperatureUnit, @Nullable String subTitle) {
        // The isEnabled check means updates that arrive while the card is disabled still leave the
        // placeholder showing.
        if (temperature == null || !isEnabled()) {
            mTitle.setText(R.string.weather);
            mSubText.setVisibility(GONE);
        } else {
            // The temperature is converted from its source unit to the app's temperature setting,
            // and element 2 of the array returned by format is shown.
            mTitle.setText(TemperatureUnit.format(getContext(), temperature, temperatureUnit, Application.getInstance().getTemperatureUnits())[2]);
            if (subTitle != null) {
                mSubText.setVisibility(VISIBLE);
                mSubText.setText(subTitle);
            } else {
                mSubText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // Views may only be touched on the main thread, and updates can arrive on other threads.
        ThreadUtils.runOnMainThread(() -> {
            Double temperature = null;
            String subtitle = null;
            // Celsius is the default because forecast averages are in Celsius. A car reading
            // replaces the unit with its own.
            TemperatureUnit temperatureUnit = TemperatureUnit.C;
            if (dataObject instanceof Weather) {
                Weather weather = (Weather) dataObject;
                Forecast day = weather.getToday();
                if (day != null && day.getTemperature() != null) {
                    temperature = day.getTemperature().getAverage();
                }
                // The location is set even when there is no temperature, but updateUi ignores it
                // in that case.
                subtitle = weather.getLocation();
            } else if (dataObject instanceof OutsideTemperature) {
                OutsideTemperature ot = (OutsideTemperature) dataObject;
                // A car reading that is not valid leaves temperature null, so the card falls back
                // to the placeholder even if a forecast was shown before.
                if (ot.getState() == TemperatureState.valid) {
                    temperature = ot.getTemperature();
                    temperatureUnit = ot.getUnit();
                }
            }
            updateUi(temperature, temperatureUnit, subtitle);
        }, null);
    }
}
