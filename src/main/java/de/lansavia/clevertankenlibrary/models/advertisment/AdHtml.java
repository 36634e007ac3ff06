/*
 * Holds an HTML banner ad built from JSON: on top of the shared fields read by
 * GeneralAdvertisement, it reads optional markup and two link strings, and leaves each one null
 * when its key is absent.
 */
package de.lansavia.clevertankenlibrary.models.advertisment;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHtml extends GeneralAdvertisement {
	private String html = null;
	private String htmlLinkCT = null;
	private String htmlLink = null;
	
	private static final String HTML_JSON_NAME = "html";
	private static final String HTML_LINK_CT_JSON_NAME = "html_link_ct";
	private static final String HTML_LINK_JSON_NAME = "html_link";
	
	private AdHtml() {
		super(Type.HtmlBanner);
	}
	
	/**
	 * Package-private, so ads are created through Advertisement.extractFromObject; a JSONException
	 * from getString reaches that caller.
	 */
	AdHtml(JSONObject object) throws JSONException {
		super(object, Type.HtmlBanner);

		if(object.has(HTML_JSON_NAME)) {
			html = object.getString(HTML_JSON_NAME);
		}
		if(object.has(HTML_LINK_CT_JSON_NAME)) {
			htmlLinkCT = object.getString(HTML_LINK_CT_JSON_NAME);
		}
		if(object.has(HTML_LINK_JSON_NAME)) {
			htmlLink = object.getString(HTML_LINK_JSON_NAME);
		}
	}
	
	/**
	 * Always HtmlBanner, even after setType, so the type-based hashCode in Advertisement never
	 * changes for these ads.
	 */
	@Override
	public Type getType() {
		return Type.HtmlBanner;
	}
	
	public String getHtml() {
		return html;
	}

	public String getHtmlLinkCT() {
		return htmlLinkCT;
	}

	public String getHtmlLink() {
		return htmlLink;
	}
	
	/**
	 * Built through the private constructor, so only openUrl and html are set and every other
	 * field stays null.
	 */
	public static AdHtml createDemoAd() {
		AdHtml ad = new AdHtml();
		ad.openUrl = "http://www.demo-shop.example?device=$DEVICE$&device_id=$DEVICE_ID$&timestamp=$TIMESTAMP$&lat=$LAT$&lon=$LON$&os=$OS$&os_version=$OS_VERSION$&slot=$SLOT$";
		ad.html = "<img style='padding:0px' src='http://www.auplod.com/u/dlaupo9064f.gif' />";
		return ad;
	}
}
