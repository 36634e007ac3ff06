/*
 * Holds a static image banner built from JSON, adding only an image URL to the shared
 * GeneralAdvertisement fields.
 */
package de.lansavia.clevertankenlibrary.models.advertisment;

import cz.quatano.misc.http.ServerAddress;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatic extends GeneralAdvertisement {

	private String imageUrl = null;
	
	private final static String IMAGE_JSON_NAME = "image_url";
	
	private AdStatic() {
		super(Type.StaticBanner);		
	}

	/**
	 * A missing image_url leaves imageUrl null; Advertisement.extractFromObject then discards the
	 * ad.
	 */
	AdStatic(JSONObject object) throws JSONException {
		super(object, Type.StaticBanner);
		if(object.has(IMAGE_JSON_NAME)) {
			this.imageUrl = object.getString(IMAGE_JSON_NAME);
		}

	}
	
	public String getImageUrl() {
		// relative image paths are resolved against the backend's logo url
		if(imageUrl != null && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
			return ServerAddress.resolve(BackendCaller.getLogoUrl() + imageUrl);
		} else {
			return imageUrl;
		}
	}
	
	/**
	 * Both URLs are absolute, so getImageUrl returns the image URL without resolving it.
	 */
	public static AdStatic createDemoAd() {
		AdStatic ad = new AdStatic();
		ad.openUrl = "http://www.demo-shop.example";
		ad.imageUrl = "http://www.demo-shop.example/image/mothersday-banner.png";
		return ad;
	}
}
