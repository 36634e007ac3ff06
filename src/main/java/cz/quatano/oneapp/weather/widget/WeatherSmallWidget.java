/*
 * Shows the temperature as the value and the model's update time as the caption of a small widget
 * built on BaseSmallWidget2. The lifecycle matches the big widget. In preview mode, cached or
 * sample Weather is fed into onDataUpdate; in live mode, the widget registers for Weather and
 * OutsideTemperature data and client state on the MIB client. onBecomeInvisible releases those
 * registrations. Every path stores data in one TemperatureModel and then rebuilds the value and
 * caption from it.
 */
package cz.quatano.oneapp.weather.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.SpannedString;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Forecast;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Temperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.WeatherInfo;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.model.TemperatureModel;

/**
 * Widget to display the current temperature and the time of the last update.
 */
public class WeatherSmallWidget extends BaseSmallWidget2 implements DataListener<DataObject> {

    private TemperatureModel mTemperatureModel;

    public WeatherSmallWidget(Context context, AddonWidgetHost host, int widgetId, boolean previewMode) {
        super(context, host, widgetId, previewMode);
        mTemperatureModel = new TemperatureModel();
        // Value and caption are set from the new model right away, so the widget has content
        // before any data arrives.
        setValue(getValueFromModel(mTemperatureModel));
        setCaption(SpannedString.valueOf(mTemperatureModel.getUpdateTime()));
    }

    @Override
    protected void onBecomeVisible(boolean previewMode) {
        if (previewMode) {
            // CONNECTED only hits the listener's default branch and changes nothing. Preview mode
            // registers no listeners, so only the weather below is displayed.
            mClientStateListener.onStateChanged(new ClientState(ClientState.State.CONNECTED));

            Weather weather = (Weather) MibDataBus.getInstance().getLastSignalData(Weather.class);

            if (weather == null) {
                // Used only when the bus has no cached Weather: a one-day Clear forecast gives the
                // preview something to render.
                Temperature temperature = new Temperature(-22, -20, -24, -30, -25, -27);
                WeatherInfo weatherInfo = new WeatherInfo(0, WeatherState.Clear, "");
                WeatherInfo[] weatherInfos = new WeatherInfo[1];
                weatherInfos[0] = weatherInfo;
                Forecast forecast = new Forecast(temperature, weatherInfos, 1014, 0, 4, 90, 0, 0, 0);
                Forecast[] forecasts = new Forecast[1];
                forecasts[0] = forecast;
                weather = new Weather(forecasts, null);
            }

            onDataUpdate(weather);
        } else {
            // If the client is null, nothing is registered and the constructor's initial value and
            // caption remain.
            final MibClient client = Application.getInstance().getMibDataClient();
            if (client != null) {
                client.addDataListener(this, Weather.class);
                client.addDataListener(this, OutsideTemperature.class);
                client.addClientStateListener(mClientStateListener);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        final MibClient client = Application.getInstance().getMibDataClient();
        if (client != null) {
            // Undoes both registrations made in onBecomeVisible so that a hidden widget receives
            // no more callbacks.
            client.releaseDataListener(this);
            client.releaseClientStateListener(mClientStateListener);
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        if (dataObject instanceof Weather) {
            Weather weather = (Weather) dataObject;

            // Also checks getTemperature for null, so a forecast for today without a temperature
            // clears the average and timestamp instead of dereferencing null.
            if (weather.getToday() != null && weather.getToday().getTemperature() != null) {
                mTemperatureModel.averageTemperature = weather.getToday().getTemperature().getAverage();
                mTemperatureModel.mAverageTemperatureupdate = weather.getUpdatedAtTimestamp();
            } else {
                mTemperatureModel.averageTemperature = null;
                mTemperatureModel.mAverageTemperatureupdate = null;
            }
        } else if (dataObject instanceof OutsideTemperature) {
            mTemperatureModel.setOutsideTemperature((OutsideTemperature) dataObject);
        }

        // Set value and caption
        setValue(getValueFromModel(mTemperatureModel));
        // Rebuilt after either data type, so the caption follows whatever update time the model
        // now reports.
        setCaption(SpannedString.valueOf(mTemperatureModel.getUpdateTime()));
    }

    private ClientStateListener mClientStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(ClientState clientState) {
            switch (clientState.state) {
                case DISCONNECTED:
                    // Only the outside temperature is dropped on disconnect; any forecast average
                    // already stored stays in the model.
                    mTemperatureModel.setOutsideTemperature(null);
                    setValue(getValueFromModel(mTemperatureModel));
                    setCaption(SpannedString.valueOf(mTemperatureModel.getUpdateTime()));

                    // postInvalidate is the View call that may be made off the main thread; it
                    // requests the redraw on the main thread.
                    postInvalidate();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns an empty SpannedString for a null model. The callers here always pass the field set
     * in the constructor, so they get the model's text.
     */
    private Spanned getValueFromModel(TemperatureModel model) {
        if (model != null) {
            return model.getTemperatureSpanned();
        }
        return SpannedString.valueOf("");
    }

}
