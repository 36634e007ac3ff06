/*
 * Base type for ads, with a factory that turns a JSON object into the matching subclass, picked by
 * its campaign_typ string.
 */
package de.lansavia.clevertankenlibrary.models.advertisment;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {
	public static final String JSON_TYPE_NAME = "campaign_typ";
	
	public enum AdPlacement {List, Favorites, General}

	public enum Type {
		StaticBanner, AdSense, HtmlBanner;

		/**
		 * Matching ignores case, and any unknown string falls back to StaticBanner, so "ADSENSE"
		 * gives AdSense and "video" gives StaticBanner.
		 */
		public static Type getByString(String typeString) {
			if(typeString.toLowerCase().equals("adsense")) {
				return AdSense;
			} else if(typeString.toLowerCase().equals("html_banner")) {
				return HtmlBanner;
			} else {
				return StaticBanner;
			}
		}
	}

	/**
	 * Returns null when the type key is absent or when a static banner has no usable image URL;
	 * that IllegalArgumentException is printed and swallowed, but a JSONException propagates.
	 */
	public static Advertisement extractFromObject(JSONObject jObject) throws JSONException {
		if (jObject.has(JSON_TYPE_NAME)) {
			try {
				Type type = Type.getByString(jObject.getString(JSON_TYPE_NAME));
				switch (type) {
				case AdSense:
					return new AdSense();
				case StaticBanner:
					AdStatic adStatic = new AdStatic(jObject);
					// The check uses the resolved URL from getImageUrl, so a blank value that
					// resolves to something non-blank passes.
					if(adStatic.getImageUrl() == null || adStatic.getImageUrl().trim().equals("")) {
						throw new IllegalArgumentException( "No image url provided" );
					}
					return adStatic;
				case HtmlBanner:
					return new AdHtml(jObject);
				}
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private Type type;

	protected Advertisement(Type type) {
		this.type = type;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}
	
	@Override
	public int hashCode() {
		// The hash depends only on the type, so all ads of one type share a hash.
		return getType() != null ? getType().hashCode() : 0;
	}

}
