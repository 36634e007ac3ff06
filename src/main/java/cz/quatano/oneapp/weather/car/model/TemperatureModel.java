/*
 * Holds the latest outside and average temperature readings and turns them into display text in
 * the unit the application is set to. Outside readings arrive through setOutsideTemperature with
 * their own unit and update timestamp, while averageTemperature and mAverageTemperatureupdate are
 * public fields written directly. Each getter prefers the outside reading, falls back to the
 * average, and finally to a "?" placeholder, so the same priority governs both the text and the
 * update time.
 */
package cz.quatano.oneapp.weather.car.model;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.oneapp.weather.Application;

import java.util.Date;

public class TemperatureModel {
	/**
	 * Treated as Celsius when formatted, unlike outsideTemperature, which carries its own unit.
	 */
	public Double averageTemperature;
	public Double outsideTemperature;
	public TemperatureUnit outsideTemperatureUnits;
	public Long mAverageTemperatureupdate, mOutsideTemperatureUpdate;


	public void setOutsideTemperature(@Nullable OutsideTemperature outsideTemperature) {
		if (outsideTemperature != null) {
			this.outsideTemperature = outsideTemperature.getTemperature();
			this.outsideTemperatureUnits = outsideTemperature.getUnit();
			mOutsideTemperatureUpdate = outsideTemperature.getUpdatedAtTimestamp();
		}
		else {
			// Clearing all three together means the getters fall back to averageTemperature
			// instead of showing a stale outside value.
			this.outsideTemperature = null;
			this.outsideTemperatureUnits = null;
			mOutsideTemperatureUpdate = null;
		}
	}

	public Spanned getTemperatureSpanned() {
		AppTemperatureUnit unit = Application.getInstance().getTemperatureUnits();
		if (outsideTemperature != null) {
			// Only the third element of the formatted array is kept; the fallback array below
			// builds that element as the value and unit symbol joined.
			return TemperatureUnit.format(Application.getInstance(), outsideTemperature, outsideTemperatureUnits, unit)[2];
		} else if (averageTemperature != null) {
			return TemperatureUnit.format(Application.getInstance(), averageTemperature, TemperatureUnit.C, unit)[2];
		} else {
			TemperatureUnit temperatureUnit;
			// Any app unit other than FAHRENHEIT shows the Celsius symbol next to the placeholder.
			switch (unit) {
				case FAHRENHEIT:
					temperatureUnit = TemperatureUnit.F;
					break;
				default:
					temperatureUnit = TemperatureUnit.C;
					break;

			}
			return Html.fromHtml(TextUtils.concat("? ", App.getInstance().getString(temperatureUnit.symbolsHtml)).toString());
		}
	}


	public Spanned[] getTemperatureSpannedArray() {
		AppTemperatureUnit unit = Application.getInstance().getTemperatureUnits();
		if (outsideTemperature != null) {
			return TemperatureUnit.format(Application.getInstance(), outsideTemperature, outsideTemperatureUnits, unit);
		} else if (averageTemperature != null) {
			return TemperatureUnit.format(Application.getInstance(), averageTemperature, TemperatureUnit.C, unit);
		} else {
			TemperatureUnit temperatureUnit;
			switch (unit) {
				case FAHRENHEIT:
					temperatureUnit = TemperatureUnit.F;
					break;
				default:
					temperatureUnit = TemperatureUnit.C;
					break;

			}
			// Three entries matching the indexing callers use on the formatted array: the bare
			// placeholder, the unit symbol alone, then both joined by a space.
			return new Spanned[]{
							SpannedString.valueOf("?"),
							Html.fromHtml(App.getInstance().getString(temperatureUnit.symbolsHtml)),
							Html.fromHtml(TextUtils.concat("? ", App.getInstance().getString(temperatureUnit.symbolsHtml)).toString())
			};
		}
	}

	public String getUpdateTime() {
		if (mOutsideTemperatureUpdate != null) {
			// The timestamp is read by Date as epoch milliseconds; an empty string comes back when
			// neither reading has one.
			return FormatUtils.formatTime(new Date(mOutsideTemperatureUpdate));
		}
		else if (mAverageTemperatureupdate != null) {
			return FormatUtils.formatTime(new Date(mAverageTemperatureupdate));
		}
		return "";
	}
}
