/*
 * Extends the quick weather view with two forecast columns, for tomorrow and the day after, each
 * with a temperature, a weekday label and a small icon, all taken from a WeatherCache. It supplies
 * its own layout through getLayoutResId, which the base init inflates, and then looks up the extra
 * views after calling super.init. bind fills the base part first and then the two columns. The
 * column block is hidden, keeping its space, only when both days' states are Unknown.
 */
package cz.quatano.oneapp.weather.car.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.WeatherCache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Weather ui to display weather.
 */

public class WeatherFullView extends WeatherQuickView {

    private static final String CONST_CLEAR = "1";
    private static final String CONST_ADDITIONAL = "Z";
    private static final String CONST_DRIZZLE = "l";
    private static final String CONST_RAIN = "K";
    private static final String CONST_SNOW = "I";
    private static final String CONST_CLOUDS = "3";
    private static final String CONST_THUNDERSTORM = "x";

    /**
     * Abbreviated weekday name in the default locale, fixed when the class loads and shared by all
     * instances.
     */
    private static final DateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());

    public WeatherFullView(Context context) {
        super(context);
    }

    public WeatherFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WeatherFullView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * These fields are assigned in init(), which runs from the superclass constructor. Because
     * they have no initializers, nothing resets them afterwards; adding "= null" here would wipe
     * them once the constructor returns.
     */
    private TextView mTempTomorrowEvening;
    private TextView mTempDayAfterTomorrowEvening;
    private ImageView mWeatherTomorrowIcon;
    private ImageView mWeatherDayAfterTomorrowIcon;
    private ViewGroup mDataLayout;
    private TextView mTomorrowWeather;
    private TextView mDayAfterTomorrow;

    @java.lang.Override
    protected int getLayoutResId() {
        return R.layout.weather_ui_detailed_weather;
    }

    @Override
    protected void init() {
        // super.init must run first, because it inflates the layout that the lookups below search.
        super.init();

        mTempTomorrowEvening = (TextView) findViewById(R.id.tomorrowTemperature);
        mTempDayAfterTomorrowEvening = (TextView) findViewById(R.id.dayAfterTomorrowTemperature);

        mWeatherTomorrowIcon = (ImageView) findViewById(R.id.weatherIcon);
        mWeatherDayAfterTomorrowIcon = (ImageView) findViewById(R.id.dayAfterTomorrowIcon);

        mTomorrowWeather = (TextView) findViewById(R.id.labelTomorrow);
        mDayAfterTomorrow = (TextView) findViewById(R.id.labelDayAfterTomorrow);

        mDataLayout = (ViewGroup) findViewById(R.id.data_layout);

    }

    @Override
    public void bind(WeatherCache weatherCache) {
        super.bind(weatherCache);
        setupTomorrowWeather(weatherCache);
        setupDayAfterTomorrowWeather(weatherCache);
        // INVISIBLE rather than GONE keeps the layout from shifting when neither day has data.
        mDataLayout.setVisibility(weatherCache.getWeatherStateTomorrow() == WeatherState.Unknown && weatherCache.getWeatherStateDayAfterTomorrow() == WeatherState.Unknown ? INVISIBLE : VISIBLE);
    }

    /**
     * Forces the icon visible, since the base view's no-data state may have hidden it.
     */
    private void setupWeather(ImageView icon, @DrawableRes int icIconId) {
        icon.setVisibility(VISIBLE);
        icon.setImageDrawable(getResources().getDrawable(icIconId));
    }

    public void setupTomorrowWeather(WeatherCache weatherCache) {
        AppTemperatureUnit appTemperatureUnit = Application.getInstance().getTemperatureUnits();
        // The cached temperature is Celsius and is converted to the app's units. Unlike the base
        // view's current temperature, any minus sign stays inside the text here.
        mTempTomorrowEvening.setText(getTemperatureValue(TemperatureUnit.format(getContext(), weatherCache.getTemperatureTomorrow(), TemperatureUnit.C, appTemperatureUnit)[0]));
        Calendar calendar = Calendar.getInstance();
        // The label is today plus one day in the default time zone; on a Friday it shows the
        // abbreviation for Saturday.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        mTomorrowWeather.setText(format.format(calendar.getTime()));
        // Uses the small icon variant; the base view's current-weather icon uses the big one.
        setupWeather(mWeatherTomorrowIcon, weatherCache.getWeatherIconTomorrow().mSmallIcon);
    }

    public void setupDayAfterTomorrowWeather(WeatherCache weatherCache) {
        AppTemperatureUnit appTemperatureUnit = Application.getInstance().getTemperatureUnits();
        mTempDayAfterTomorrowEvening.setText(getTemperatureValue(TemperatureUnit.format(getContext(), weatherCache.getTemperatureDayAfterTomorrow(), TemperatureUnit.C, appTemperatureUnit)[0]));
        Calendar calendar = Calendar.getInstance();
        // Plus two days; on a Friday this gives Sunday.
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        mDayAfterTomorrow.setText(format.format(calendar.getTime()));
        setupWeather(mWeatherDayAfterTomorrowIcon, weatherCache.getWeatherIconDayAfterTomorrow().mSmallIcon);
    }
}
