/*
 * Pairs a stored weather cache entry with a flag saying whether it stands for the device's current
 * location, and lets the pair travel through a Parcel. Equality and hashing cover both the flag
 * and the cache, so the same cache wrapped once as current location and once not counts as two
 * different values.
 */
package cz.quatano.oneapp.weather.car.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.quatano.oneapp.weather.car.db.WeatherCache;

public class WeatherCacheWrapper implements Parcelable{

	private boolean isCurrentLocation;

	private WeatherCache cache;

	public WeatherCacheWrapper(boolean isCurrentLocation, WeatherCache cache) {
		this.isCurrentLocation = isCurrentLocation;
		this.cache = cache;
	}

	public WeatherCacheWrapper(WeatherCache cache) {
		this(false, cache);
	}

	public boolean isCurrentLocation() {
		return isCurrentLocation;
	}

	public void setCurrentLocation(boolean currentLocation) {
		isCurrentLocation = currentLocation;
	}

	public WeatherCache getCache() {
		return cache;
	}

	public void setCache(WeatherCache cache) {
		this.cache = cache;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WeatherCacheWrapper that = (WeatherCacheWrapper) o;

		if (isCurrentLocation != that.isCurrentLocation) return false;
		return cache != null ? cache.equals(that.cache) : that.cache == null;

	}

	@Override
	public int hashCode() {
		// For example, a current-location wrapper with a null cache hashes to 31 * 1 + 0 = 31.
		int result = (isCurrentLocation ? 1 : 0);
		result = 31 * result + (cache != null ? cache.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "WeatherCacheWrapper{" +
						"isCurrentLocation=" + isCurrentLocation +
						", cache=" + cache +
						'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag goes out as one byte before the cache; the Parcel constructor must read them
		// back in this same order.
		dest.writeByte(this.isCurrentLocation ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.cache, flags);
	}

	protected WeatherCacheWrapper(Parcel in) {
		this.isCurrentLocation = in.readByte() != 0;
		// The WeatherCache class loader is passed so the nested Parcelable can be rebuilt.
		this.cache = in.readParcelable(WeatherCache.class.getClassLoader());
	}

	public static final Creator<WeatherCacheWrapper> CREATOR = new Creator<WeatherCacheWrapper>() {
		@Override
		public WeatherCacheWrapper createFromParcel(Parcel source) {
			return new WeatherCacheWrapper(source);
		}

		@Override
		public WeatherCacheWrapper[] newArray(int size) {
			return new WeatherCacheWrapper[size];
		}
	};
}
