/*
 * Shared base for static and HTML banners that reads four optional string fields from JSON:
 * campaign id, tracking, open and click URLs. Each field stays null when its key is absent.
 * Subclasses pass their own Type and may set the protected fields directly, as the demo ads do.
 */
package de.lansavia.clevertankenlibrary.models.advertisment;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GeneralAdvertisement extends Advertisement {
	protected String campaignId = null;
	protected String trackingUrl = null;
	protected String openUrl = null;
	protected String clickUrl = null;
	/**
	 * A per-instance flag that callers set through setTracked; it is not read from JSON.
	 */
	private boolean isTracked = false;

	private final static String OPEN_JSON_NAME = "open_url";
	private final static String TRACKING_JSON_NAME = "tracking_url";
	private final static String CLICK_JSON_NAME = "click_url";
	private final static String CAMPAIGN_ID = "campaign_id";

	/**
	 * Used for demo ads, which leave all four fields null.
	 */
	GeneralAdvertisement(Type type) {
		super(type);
	}

	GeneralAdvertisement(JSONObject object, Type type) throws JSONException {
		super(type);
		if (object.has(TRACKING_JSON_NAME)) {
			trackingUrl = object.getString(TRACKING_JSON_NAME);
		}
		if (object.has(OPEN_JSON_NAME)) {
			openUrl = object.getString(OPEN_JSON_NAME);
		}
		if (object.has(CAMPAIGN_ID)) {
			campaignId = object.getString(CAMPAIGN_ID);
		}
		if (object.has(CLICK_JSON_NAME)) {
			this.clickUrl = object.getString(CLICK_JSON_NAME);
		}
		// The tracked flag always starts out false, so every freshly parsed ad counts as not yet
		// tracked.
		this.isTracked = false;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	/**
	 * @return the isTracked
	 */
	public boolean isTracked() {
		return isTracked;
	}

	/**
	 * @param isTracked the isTracked to set
	 */
	public void setTracked(boolean isTracked) {
		this.isTracked = isTracked;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getClickUrl() {
		return clickUrl;
	}

}
