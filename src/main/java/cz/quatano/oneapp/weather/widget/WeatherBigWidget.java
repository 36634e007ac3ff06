/*
 * Shows the temperature, a weather icon and the model's update time in a large widget. The
 * constructor inflates the layout and fills the text from a new TemperatureModel. onBecomeVisible
 * then works in one of two ways: in preview mode it sends cached or sample weather through
 * onDataUpdate, and otherwise it registers this widget and a client-state listener with the MIB
 * client for Weather and OutsideTemperature data. Every update writes into the shared model and
 * the mTemperature and mWeatherIcon fields, and reDraw copies those fields to the views on the
 * main thread. onBecomeInvisible removes the registrations.
 */
package cz.quatano.oneapp.weather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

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
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.model.TemperatureModel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Widget which displays the temperature, a weather icon and the time of the last update.
 */
public class WeatherBigWidget extends BigWidget implements DataListener<DataObject> {

    private ImageView mImageWeather;
    private TextView mTxtTemperature;
    private TextView mTxtUpdateTime;

    /**
     * Text and bitmap are computed in the callbacks and only copied to the views in reDraw. A
     * disconnect does not clear mWeatherIcon, so the last icon stays visible.
     */
    private Spanned mTemperature;
    private Bitmap mWeatherIcon;

    /**
     * Holds the outside temperature and today's forecast average with its timestamp; the displayed
     * text and the update time are both derived from it.
     */
    private TemperatureModel mTemperatureModel;

    public WeatherBigWidget(Context context, AddonWidgetHost host, int widgetId, boolean previewMode) {
        super(context, host, widgetId, previewMode);
        // ViewGroups skip their own drawing by default, so this call is needed for invalidate in
        // reDraw to lead to onDraw on this view.
        setWillNotDraw(false);
        // The layout is inflated straight into this view, so the findViewById calls below must
        // come after it.
        inflate(getContext(), R.layout.weather_big_widget, this);

        mImageWeather = findViewById(R.id.img_weather);
        mTxtTemperature = findViewById(R.id.txt_temperature);
        mTxtUpdateTime = findViewById(R.id.txt_update_time);

        mTemperatureModel = new TemperatureModel();
        // Must run after the model is created, because it reads the model's temperature text
        // before any data has arrived.
        initializeFieldsWithDefaultValues();
    }

    @Override
    protected void onBecomeVisible(boolean previewMode) {
        if (previewMode) {
            // CONNECTED only reaches the listener's default branch, so it changes nothing. No
            // listeners are registered in preview mode, so only the weather below is shown.
            mClientStateListener.onStateChanged(new ClientState(ClientState.State.CONNECTED));

            // In preview mode the last weather cached on the bus is shown. When there is none, a
            // fixed one-day clear-weather sample forecast is built so the widget still has content.
            Weather weather = (Weather) MibDataBus.getInstance().getLastSignalData(Weather.class);

            if (weather == null) {
                Temperature temperature = new Temperature(22, 24, 20, 18, 20, 19);
                WeatherInfo weatherInfo = new WeatherInfo(0, WeatherState.Clear, "");
                WeatherInfo[] weatherInfos = new WeatherInfo[1];
                weatherInfos[0] = weatherInfo;
                Forecast forecast = new Forecast(temperature, weatherInfos, 1014, 0, 3, 315, 0, 0, 0);
                Forecast[] forecasts = new Forecast[1];
                forecasts[0] = forecast;
                weather = new Weather(forecasts, null);
            }

            onDataUpdate(weather);
        } else {
            // If the client is null, nothing is registered and the widget keeps its current
            // content.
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
            // Undoes the registrations made in onBecomeVisible so that hidden widgets stop
            // receiving data and state callbacks.
            client.releaseDataListener(this);
            client.releaseClientStateListener(mClientStateListener);
        }
    }

    private ClientStateListener mClientStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(ClientState clientState) {
            switch (clientState.state) {
                case DISCONNECTED:
                    // Only the outside temperature is cleared here; the forecast average, its
                    // timestamp and the icon from the last Weather stay in the model and fields.
                    mTemperatureModel.setOutsideTemperature(null);
                    mTemperature = mTemperatureModel.getTemperatureSpanned();

                    reDraw();
                    break;

                default:
                    break;
            }
        }
    };

    private void initializeFieldsWithDefaultValues() {
        mTemperature = mTemperatureModel.getTemperatureSpanned();
        reDraw();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, boolean previewMode) {
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        if (dataObject instanceof OutsideTemperature) {
            OutsideTemperature temperature = (OutsideTemperature) dataObject;
            mTemperatureModel.setOutsideTemperature(temperature);
        } else if (dataObject instanceof Weather) {
            Weather weather = (Weather) dataObject;

            // With no forecast for today, the average and its timestamp are cleared, but
            // mWeatherIcon keeps whatever bitmap it already had.
            if (weather.getToday() != null) {
                mTemperatureModel.averageTemperature = weather.getToday().getTemperature().getAverage();
                mTemperatureModel.mAverageTemperatureupdate = weather.getUpdatedAtTimestamp();

                // Load weather icon
                Integer icon = weather.getToday().getWeather()[0].getIcon(isNight(weather.getLatitude(), weather.getLongitude(), TimeZone.getDefault()))
                        .mSmallIcon;
                // The icon comes from the first WeatherInfo of today's forecast. Its day or night
                // variant is chosen by isNight, using the forecast's coordinates and the device
                // time zone, and mSmallIcon is decoded as a drawable resource id.
                mWeatherIcon = BitmapFactory.decodeResource(getResources(), icon);
            } else {
                mTemperatureModel.averageTemperature = null;
                mTemperatureModel.mAverageTemperatureupdate = null;
            }
        }
        // Recomputed after either data type, so the text always reflects the latest state of the
        // model.
        mTemperature = mTemperatureModel.getTemperatureSpanned();

        reDraw();
    }

    private void reDraw() {
        // Android views may only be changed on the main thread, so the view updates are routed
        // through ThreadUtils.runOnMainThread.
        ThreadUtils.runOnMainThread(() -> {
            mTxtTemperature.setText(mTemperature);
            mTxtUpdateTime.setText(mTemperatureModel != null ? mTemperatureModel.getUpdateTime() : "");

            // A missing icon hides the ImageView with GONE, so it takes no layout space.
            if (mWeatherIcon != null) {
                mImageWeather.setVisibility(View.VISIBLE);
                mImageWeather.setImageBitmap(mWeatherIcon);
            } else {
                mImageWeather.setVisibility(View.GONE);
            }

            invalidate();
        }, null);
    }

    /**
     * Compares the current time with today's official sunrise and sunset at the given place. Up to
     * and including sunrise counts as night, after sunrise up to and including sunset counts as
     * day, and after sunset counts as night again. For example, with sunrise at 06:00 and sunset
     * at 20:00, both 05:30 and 21:00 return true and 12:00 returns false.
     */
    private boolean isNight(double latitude, double longitude, TimeZone timezone) {
        Location location = new Location(latitude, longitude);
        // The calculator falls back to the device time zone when none is given; the caller here
        // always passes TimeZone.getDefault().
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, (timezone == null) ? TimeZone.getDefault() : timezone);

        Calendar sunrise = calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance(timezone));
        Calendar sunset = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance(timezone));
        Calendar today = Calendar.getInstance(timezone);
        today.add(Calendar.DATE, 1);

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(timezone);

        long now = System.currentTimeMillis();
        if (now <= sunrise.getTimeInMillis()) {
            return true;
        }

        if (sunrise.getTimeInMillis() < now && now <= sunset.getTimeInMillis()) {
            return false;
        }

        return true;
    }
}
