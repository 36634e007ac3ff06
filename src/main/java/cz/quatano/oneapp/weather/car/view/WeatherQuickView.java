/*
 * Shows the current weather: location, an update-time line, a large condition icon, a temperature
 * with a separate minus-sign view, and loading or no-data states. Live data arrives through
 * bind(Weather, ...), which stores the location, today's forecast, country and coordinates and
 * then redraws through updateCurrentWeatherUi; setOutsideTemperature stores a car reading and
 * triggers the same redraw. bind(WeatherCache) instead draws straight from cached values. A car
 * reading, when present, replaces the forecast temperature. Subclasses change the layout through
 * getLayoutResId and extend init, which every constructor calls.
 */
package cz.quatano.oneapp.weather.car.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Address;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Forecast;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Temperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherIcon;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.WeatherCache;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WeatherQuickView extends FrameLayout {

	/**
	 * 24-hour time in the default locale, shared by all instances.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	@Nullable
	private OutsideTemperature mOutsideTemperature;
	@Nullable
	private Forecast mForecast;
	protected ImageView mWeatherIcon;
	protected TextView mWeatherCountry;
	protected TextView mWeatherLocation;
	protected TextView mWeatherTemperature;
	protected ImageView mCurrentLocationIcon;
	protected TextView mLoading;
	protected ViewGroup mNoData;
	protected TextView mWeatherNegative;

	@Nullable
	private String mLocationString = null;
	/**
	 * The country name is never displayed. It only decides whether the update-time line in
	 * mWeatherCountry is visible.
	 */
	@Nullable
	private String mLocationCountry = null;
	@Nullable
	private LatLng mLocation = null;

	public WeatherQuickView(Context context) {
		super(context);
		// init runs inside the constructor, so a subclass override of it runs before that
		// subclass's own field initializers.
		init();
	}

	public WeatherQuickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WeatherQuickView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WeatherQuickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@LayoutRes
	protected int getLayoutResId() {
		return R.layout.weather_ui_quick_weather;
	}

	protected void init() {
		LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);

		mWeatherCountry = (TextView) findViewById(R.id.weather_country);
		mWeatherIcon = (ImageView) findViewById(R.id.weather_icon);
		mWeatherLocation = (TextView) findViewById(R.id.weather_location);
		mWeatherNegative = (TextView) findViewById(R.id.weather_negative);
		mWeatherTemperature = (TextView) findViewById(R.id.weather_temperature);
		mLoading = (TextView) findViewById(R.id.weather_loading);
		mNoData = (ViewGroup) findViewById(R.id.weather_no_data);
		mCurrentLocationIcon = (ImageView) findViewById(R.id.imageCurrentLocation);
	}

	public void bind(Weather weather, List<Address> addresses) {
		bind(weather, null, addresses);
	}

	public void bind(Weather weather, @Nullable String location, List<Address> addresses) {
		// An explicit location string takes precedence over the name carried in the Weather
		// object.
		mLocationString = location == null ? weather.getLocation() : location;
		mForecast = weather.getToday();
		// Only the first address is used. A null or empty list clears the country, which hides the
		// update-time line.
		if (addresses != null && !addresses.isEmpty()) {
			Address a = addresses.get(0);
			mLocationCountry = a.getCountryName();
		} else {
			mLocationCountry = null;
		}
		mLocation = new LatLng(weather.getLatitude(), weather.getLongitude());
		updateCurrentWeatherUi();
	}

	private void updateCurrentWeatherUi() {
		// Only when all four sources are missing, for example when setOutsideTemperature(null) is
		// called before any bind, does the view switch to no data.
		if (null == mLocationString && null == mLocationCountry && null == mForecast && null == mOutsideTemperature) {
			setDataUnavailable();
			return;
		}
		setDataAvailable();
		mWeatherLocation.setText(mLocationString);
		mWeatherLocation.setVisibility(mLocationString != null ? VISIBLE : INVISIBLE);
		// The time shown is the moment of redraw, not the time the data was fetched; a redraw at
		// 14:05 shows 14:05.
		mWeatherCountry.setText(getLastUpdateTimeText(System.currentTimeMillis()));
		mWeatherCountry.setVisibility(mLocationCountry != null ? VISIBLE : INVISIBLE);

		if (null != mForecast) {
			if (null != mForecast.getWeather() && mForecast.getWeather().length > 0) {
				// The day or night icon variant is chosen by isNight from the device's time zone.
				// That call also reports the next sunrise or sunset through setSunState.
				setupWeatherImage(mForecast.getWeather()[0].getIcon(mLocation == null ? null : isNight(mLocation.latitude, mLocation.longitude, TimeZone.getDefault().getID())));
			} else {
				mWeatherIcon.setVisibility(INVISIBLE);
			}
		}
		if (null != mOutsideTemperature) {
			// The car reading takes priority over the forecast. It is formatted in the app's units
			// with its sign; the text shows the magnitude and the minus sign is a separate view,
			// shown when the rounded value is below zero (a "-0" shows as 0 with no minus).
			Spanned value = TemperatureUnit.format(getContext(), mOutsideTemperature.getTemperature(), mOutsideTemperature.getUnit(), Application.getInstance().getTemperatureUnits())[0];
			// A formatted "-3" puts "3" in the text and shows the minus view, while "21" passes
			// through unchanged. The charAt(0) check assumes format never returns an empty value.
			mWeatherTemperature.setText(getTemperatureValue(value.charAt(0) == '-' ? (Spanned) value.subSequence(1, value.length()) : value));
			mWeatherNegative.setVisibility(value.charAt(0) != '-' || "-0".contentEquals(value) ? GONE : VISIBLE);
		} else if (null != mForecast && mForecast.getTemperature() != null) {
			Temperature temperature = mForecast.getTemperature();
			// Forecast averages are Celsius, so they are converted to the app's units here.
			Spanned value = TemperatureUnit.format(getContext(), temperature.getAverage(), TemperatureUnit.C, Application.getInstance().getTemperatureUnits())[0];
			mWeatherTemperature.setText(getTemperatureValue(value.charAt(0) == '-' ? (Spanned) value.subSequence(1, value.length()) : value));
			mWeatherNegative.setVisibility(value.charAt(0) != '-' || "-0".contentEquals(value) ? GONE : VISIBLE);
		} else {
			// setDataAvailable has already made this view visible, so it has to be hidden again
			// when there is no temperature.
			mWeatherTemperature.setVisibility(INVISIBLE);
			mWeatherNegative.setVisibility(GONE);
		}

	}

	private CharSequence getLastUpdateTimeText(long value) {
		// Fills the header subtitle resource with the HH:mm time, for example 08:30.
		return getContext().getString(R.string.weather_overview_header_subtitle, dateFormat.format(new Date(value)));
	}

	protected CharSequence getTemperatureValue(Spanned value) {
		// Wraps a formatted value in the temperature-sign resource format. The forecast columns of
		// subclasses reuse it.
		return getContext().getString(R.string.weather_temperature_sign, value);
	}

	/**
	 * Draws straight from the cache and leaves the live-state fields untouched, so a later
	 * setOutsideTemperature redraws from whatever the last live bind stored.
	 */
	public void bind(WeatherCache weatherCache) {
		mLoading.setVisibility(GONE);
		mWeatherLocation.setText(weatherCache.getLocation());
		mWeatherCountry.setText(getLastUpdateTimeText(weatherCache.getUpdated()));
		// A null or Unknown state shows the no-data view, but the location and update-time text
		// set above stay in place.
		if (weatherCache.getWeatherState() != null && weatherCache.getWeatherState() != WeatherState.Unknown) {
			mWeatherTemperature.setVisibility(VISIBLE);
			// Cached temperature is Celsius; it is converted with its sign and the minus sign is
			// shown as in the live path.
			Spanned value = TemperatureUnit.format(getContext(), weatherCache.getTemperature(), TemperatureUnit.C, Application.getInstance().getTemperatureUnits())[0];
			mWeatherTemperature.setText(getTemperatureValue(value.charAt(0) == '-' ? (Spanned) value.subSequence(1, value.length()) : value));
			mWeatherNegative.setVisibility(value.charAt(0) != '-' || "-0".contentEquals(value) ? GONE : VISIBLE);
			setDataAvailable();
			// Called after setDataAvailable, so the icon ends up visible either way.
			setupWeatherImage(weatherCache.getWeatherIcon());
		} else {
			setDataUnavailable();
		}
	}

	private void setupWeatherImage(WeatherIcon weatherIcon) {
		mWeatherIcon.setVisibility(VISIBLE);
		mWeatherIcon.setImageDrawable(getResources().getDrawable(weatherIcon.mBigIcon));
	}

	private void setDataUnavailable() {
		// The minus view becomes INVISIBLE here, while the live path uses GONE, so the two layouts
		// can differ in spacing.
		mWeatherTemperature.setVisibility(INVISIBLE);
		mWeatherNegative.setVisibility(INVISIBLE);
		mWeatherIcon.setVisibility(INVISIBLE);
		mLoading.setVisibility(INVISIBLE);
		mNoData.setVisibility(VISIBLE);
	}

	private void setDataAvailable() {
		mWeatherTemperature.setVisibility(VISIBLE);
		mWeatherIcon.setVisibility(VISIBLE);
		mLoading.setVisibility(INVISIBLE);
		mNoData.setVisibility(INVISIBLE);
	}

	/**
	 * Uses official sunrise and sunset for today and tomorrow. Before today's sunrise it is night
	 * and reports that sunrise; between sunrise and sunset it is day and reports sunset; after
	 * sunset it is night and reports tomorrow's sunrise. For example, with sunrise at 06:10,
	 * sunset at 19:45 and the time 21:00, the third branch reports tomorrow's sunrise and returns
	 * true. If the calculator gives no sunrise at all, the result is true.
	 */
	protected boolean isNight(double latitude, double longitude, String timezoneID) {
		Location location = new Location(latitude, longitude);
		// For an ID it cannot recognize, getTimeZone returns GMT rather than null.
		TimeZone timeZone = TimeZone.getTimeZone(timezoneID);
		SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, timeZone == null ? TimeZone.getDefault() : timeZone);
		Calendar today = Calendar.getInstance(timeZone);
		Calendar sunrise = calculator.getOfficialSunriseCalendarForDate(today);
		Calendar sunset = calculator.getOfficialSunsetCalendarForDate(today);
		Calendar tomorrow = Calendar.getInstance(timeZone);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar sunriseTomorrow = calculator.getOfficialSunriseCalendarForDate(tomorrow);

		DateFormat localDateTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		localDateTimeFormat.setTimeZone(timeZone);
		long now = System.currentTimeMillis();
		if (null != sunrise && now <= sunrise.getTimeInMillis()) {
			setSunState(getResources().getString(R.string.weather_sunrise_time), localDateTimeFormat.format(sunrise.getTime()));
			return true;
		} else if (null != sunrise && sunrise.getTimeInMillis() < now && now <= sunset.getTimeInMillis()) {
			setSunState(getResources().getString(R.string.weather_sunset_time), localDateTimeFormat.format(sunset.getTime()));
			return false;
		} else if (null != sunriseTomorrow) {
			setSunState(getResources().getString(R.string.weather_sunrise_time), localDateTimeFormat.format(sunriseTomorrow.getTime()));
			return true;
		}
		return true;
	}

	protected void setSunState(String time, String value) {
		// Hook for subclasses; does nothing here.
	}

	private Spanned getWindSpeedText(double speed) {
		double kmh = SpeedUnit.metersToKilometers(speed);
		return SpeedUnit.format(getContext(), kmh, SpeedUnit.kmh, Application.getInstance().getUnits())[2];
	}

	/**
	 * Set temperature from car's sensors.
	 *
	 * @param outsideTemperature outside temperature object received from car or null.
	 */
	public void setOutsideTemperature(@Nullable OutsideTemperature outsideTemperature) {
		// Passing null removes the car reading, so the forecast temperature, if there is one,
		// shows again.
		mOutsideTemperature = outsideTemperature;
		updateCurrentWeatherUi();
	}

	@SuppressWarnings({"WeakerAccess", "unused"})
	public void showLocationArrowIcon(boolean visible) {
		// findViewById returns null when a layout lacks the location arrow, and in that case this
		// method does nothing.
		if (mCurrentLocationIcon != null) {
			mCurrentLocationIcon.setVisibility(visible ? VISIBLE : GONE);
		}
	}
}
