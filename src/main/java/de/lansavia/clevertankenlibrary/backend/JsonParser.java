/*
 * Turns fuel-station API responses into model objects and builds the JSON body for reporting
 * prices. parse reads a station list with one price per station and attaches any per-station
 * campaign. It drops closed stations depending on a ParserGlue setting. When ads are requested it
 * also pushes the banner and global campaigns into the ParserGlue and stores the list campaign on
 * the returned GasStationResponse. parseTankstellenDetails reads the same station shape but with a
 * full price array and the carried fuel types, and parseStationDetail maps a different response
 * with Gson. Both hand-written parsers log and skip a station whose fields fail, and return null
 * when the input is null or the top-level object or its "tankstellen" array cannot be read.
 */
package de.lansavia.clevertankenlibrary.backend;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.lansavia.clevertankenlibrary.ParserGlue;
import de.lansavia.clevertankenlibrary.models.Campaign;
import de.lansavia.clevertankenlibrary.models.GlobaleKampagne;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithLabel;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithoutLabel;
import de.lansavia.clevertankenlibrary.models.Spritpreis;
import de.lansavia.clevertankenlibrary.models.Spritsorte;
import de.lansavia.clevertankenlibrary.models.StandardCampaign;
import de.lansavia.clevertankenlibrary.models.StationDetail;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.advertisment.Advertisement;
import de.lansavia.clevertankenlibrary.tools.Logger;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private final static String logTag = "JsonParser";

	/**
	 * Parses a big JSON to a {@link GasStationResponse} Object
	 * 
	 * @param result
	 *            raw JSON string
	 */
	public GasStationResponse parse(Context context, ParserGlue parserGlue, String result, float lat, float lon,
			boolean ads) {
		Logger.d(logTag, "RESPONSE: " + result);

		// A null response yields null rather than an empty GasStationResponse, so callers must
		// handle both a null result and an empty station list.
		if (result == null)
			return null;

		JSONObject json = null;
		JSONArray jsonArrayTankstellen = null;
		// Created up front. Its station list is set only after the loop finishes, and its list
		// campaign only when ads is true.
		GasStationResponse gasStationResponse = new GasStationResponse();
		List<Tankstelle> tankstellenList = null;
		Tankstelle tankstelle = null;

		try {
			/** Getting Array named "tankstellen" from response */
			json = new JSONObject(result);
			// A missing "tankstellen" key or invalid JSON throws a JSONException that the
			// outermost catch turns into a null result.
			jsonArrayTankstellen = json.getJSONArray("tankstellen");

			/** Storage for all Tankstellen objects from the Array */
			tankstellenList = new ArrayList<Tankstelle>();

			/** Iterating all Tankstellen */
			for (int i = 0; i < jsonArrayTankstellen.length(); i++) {
				// Per-station guard: a missing required key or a NullPointerException drops only
				// this station, logs the message and continues with the next index. The surviving
				// stations keep their array order.
				try {
					/** Creating new JSON Object */
					JSONObject tankstelleObject = jsonArrayTankstellen.getJSONObject(i);

					/** Reading the station fields */
					int id = tankstelleObject.getInt("id");
					String name = tankstelleObject.getString("name");
					// Keys such as "marke.name" are flat key names that contain a dot. org.json
					// does no path lookup, so the station object must carry this exact key.
					String marke = tankstelleObject.getString("marke.name");
					String strasse = tankstelleObject.getString("strasse");
					String plz = tankstelleObject.getString("plz");
					String stadt = tankstelleObject.getString("stadt");
					String land = tankstelleObject.getString("land");
					int orderCrit = tankstelleObject.getInt("order_crit");
					// These stay 0 when the position object lacks lat or lon; see the inner catch
					// below.
					float breitengrad = 0;
					float laengengrad = 0;

					/** Getting object from object */
					JSONObject oeffnungszeiten = tankstelleObject.getJSONObject("oeffnungszeiten");
					boolean geoeffnet = oeffnungszeiten.getBoolean("geoeffnet");
					String nextopenString = oeffnungszeiten.getString("naechste_oeffnungszeit");

					/** Getting object from object */
					JSONObject position = tankstelleObject.getJSONObject("position");

					// Own catch so that missing coordinates do not drop the station. With 0/0
					// kept, a set caller position still yields a distance, measured to latitude 0,
					// longitude 0.
					try {
						breitengrad = (float) position.getDouble("lat");
						laengengrad = (float) position.getDouble("lon");
					} catch (JSONException je) {
						Logger.e(logTag, je.getMessage());
						breitengrad = 0;
						laengengrad = 0;
					}

					/** Getting object from object */
					JSONObject preis = tankstelleObject.getJSONObject("preis");

					// org.json returns a JSON null from getString as the text "null", which the
					// conversion further down maps to a price of 0.
					String preisStr = preis.getString("preis");
					String zeitstempelStr = preis.getString("zeitstempel");
					String aenderungszeitpunktStr = preis.getString("aenderungszeitpunkt");
					/** aenderungszeitpunkt_ct are not set always! */
					String aenderungszeitpunktCtStr = null;
					// Guarded with has because getString on an absent key would throw and drop the
					// whole station. When absent, null is handed to DateParser.
					if(preis.has("aenderungszeitpunkt_ct")){
						aenderungszeitpunktCtStr = preis.getString("aenderungszeitpunkt_ct");
					}
					String gueltigBisStr = preis.getString("gueltig_bis");
					boolean mtsKPreis = preis.getBoolean("mts_k_preis");

					/** Getting object from object */
					JSONObject spritsorteObject = preis.getJSONObject("spritsorte");
					int sId = spritsorteObject.getInt("id");
					String sName = spritsorteObject.getString("name");
					// Same flat dotted key names as "marke.name" above.
					int ssgId = spritsorteObject.getInt("spritsortengruppe.id");
					String ssgName = spritsorteObject.getString("spritsortengruppe.name");

					// Example: "1.659" becomes 1.659f, and the text "null" becomes 0f.
					float preisWert = preisStr.equals("null") ? 0 : Float.parseFloat(preisStr);
					// All station dates here go through DateParser with the flag true. The detail
					// parser uses false for the next opening time.
					Date zeitstempel = DateParser.parse(zeitstempelStr, true);
					Date aenderungsZeitpunkt = DateParser.parse(aenderungszeitpunktStr, true);
					Date aenderungsZeitpunktCt = DateParser.parse(aenderungszeitpunktCtStr, true);
					Date gueltigBis = DateParser.parse(gueltigBisStr, true);
					Date nextOpen = DateParser.parse(nextopenString, true);

					// -1 stays as the marker for "distance unknown" when no caller position is
					// given.
					float distance = -1;
					float[] results = new float[1];

					// A 0 in either caller coordinate counts as no position. For example, lat 52.5
					// with lon 0 skips the calculation and keeps -1. distanceBetween writes the
					// distance in meters into results[0].
					if (lat != 0.0 && lon != 0.0) {
						Location.distanceBetween(lat, lon, breitengrad, laengengrad, results);
						distance = results[0];
					}

					// Declared final, so each branch below must assign it exactly once. A new
					// switch case without an assignment fails to compile.
					final Campaign campaign;
					if (tankstelleObject.has("campaign")) {
						Logger.d(logTag, "parsing station campaign...");
						final JSONObject campaignObj = tankstelleObject.getJSONObject("campaign");
						// Optional keys get defaults: id "keine_id", header color "" and
						// mirrorlink false. campaign_typ is required, and its absence drops the
						// station.
						final String campaignId = campaignObj.has("campaign_id") ? campaignObj
								.getString("campaign_id") : "keine_id";
						final String campaignTypeStr = campaignObj.getString("campaign_typ");
						// If from returns null for a text, the toString call in the log line
						// throws a NullPointerException and the station is skipped, not just its
						// campaign.
						final Campaign.CampaignType campaignType = Campaign.CampaignType.from(campaignTypeStr);

						final String textHeaderColor = campaignObj.has("text_header_color") ? campaignObj
								.getString("text_header_color") : "";
						final boolean isMirrorlinkCompliant = campaignObj.has("is_mirrorlink_compliant")
								&& campaignObj.getBoolean("is_mirrorlink_compliant");

						Logger.d(logTag, "campaign type: " + campaignType.toString());

						// The three cases differ in required keys. STANDARD requires text_header.
						// PRICE_WO_LABEL treats text_header as optional and adds tiefpreis and
						// rabatt. PRICE_W_LABEL reads no list, map or header-text fields at all.
						switch (campaignType) {
						case STANDARD:
							final boolean standardShowCounter = campaignObj.getBoolean("counter_anzeigen");
							final String standardHtmlUrl = campaignObj.getString("html_url");
							final String standarLogoHeader = campaignObj.getString("logo_android_header");
							final Date standarGueltigBis = DateParser
									.parse(campaignObj.getString("gueltig_bis"), true);
							final Date standardGueltigBisExt = DateParser.parse(campaignObj
									.getString("gueltig_bis_extended"), true);
							final String standardLogoList = campaignObj.getString("logo_android_list");
							final String standardLogoMap = campaignObj.getString("logo_android_map");
							final String standardLogoMapDetail = campaignObj.getString("logo_android_mapdetail");
							final String standardTextHeader = campaignObj.getString("text_header");

							campaign = new StandardCampaign(campaignId, campaignType, standardHtmlUrl,
									standarLogoHeader, standarGueltigBis, standardGueltigBisExt,
									standardShowCounter, standardLogoList, standardLogoMap, standardLogoMapDetail,
									standardTextHeader, textHeaderColor, isMirrorlinkCompliant);
							break;
						case PRICE_WO_LABEL:
							final boolean priceShowCounter = campaignObj.getBoolean("counter_anzeigen");
							final String priceHtmlUrl = campaignObj.getString("html_url");
							final String priceLogoHeader = campaignObj.getString("logo_android_header");
							final Date priceGueltigBis = DateParser.parse(campaignObj.getString("gueltig_bis"), true);
							final Date priceGueltigBisExt = DateParser
									.parse(campaignObj.getString("gueltig_bis_extended"), true);
							final String priceLogoList = campaignObj.getString("logo_android_list");
							final String priceLogoMap = campaignObj.getString("logo_android_map");
							final String priceLogoMapDetail = campaignObj.getString("logo_android_mapdetail");
							final String priceTextHeader = campaignObj.has("text_header") ? campaignObj
									.getString("text_header") : "";
							final String tiefpreis = campaignObj.getString("tiefpreis");
							// tiefpreis and rabatt arrive as strings and are converted here; for
							// example "1.299" becomes 1.299f.
							final float tiefpreisFloat = Float.parseFloat(tiefpreis);
							final String rabatt = campaignObj.getString("rabatt");
							final float rabattFloat = Float.parseFloat(rabatt);

							campaign = new PriceCampaignWithoutLabel(campaignId, campaignType, priceHtmlUrl,
									priceLogoHeader, priceGueltigBis, priceGueltigBisExt, priceShowCounter,
									priceLogoList, priceLogoMap, priceLogoMapDetail, priceTextHeader,
									textHeaderColor, tiefpreisFloat, rabattFloat, isMirrorlinkCompliant);
							break;
						case PRICE_W_LABEL:
							final boolean priceLabeShowCounter = campaignObj.getBoolean("counter_anzeigen");
							final String priceLabelHtmlUrl = campaignObj.getString("html_url");
							final String priceLabelLogoHeader = campaignObj.getString("logo_android_header");
							final Date priceLabelGueltigBis = DateParser.parse(campaignObj
									.getString("gueltig_bis"), true);
							final Date priceLabelGueltigBisExt = DateParser.parse(campaignObj
									.getString("gueltig_bis_extended"), true);
							final String priceLabelTiefpreis = campaignObj.getString("tiefpreis");
							final float priceLabelTiefpreisFloat = Float.parseFloat(priceLabelTiefpreis);
							final String priceLabelRabatt = campaignObj.getString("rabatt");
							final float priceLabelRabattFloat = Float.parseFloat(priceLabelRabatt);

							campaign = new PriceCampaignWithLabel(campaignId, campaignType, priceLabelHtmlUrl,
									priceLabelLogoHeader, textHeaderColor, priceLabelGueltigBis,
									priceLabelGueltigBisExt, priceLabeShowCounter, priceLabelTiefpreisFloat,
									priceLabelRabattFloat, isMirrorlinkCompliant);
							break;
						// Any other CampaignType keeps the station but leaves it without a
						// campaign.
						default:
							campaign = null;
							break;
						}
					} else {
						campaign = null;
					}

					// The moment of parsing is stored on the price alongside the server's own
					// timestamps.
					DateTime now = DateTime.now();
					Date heute = now.toDate();

					Spritsorte stdSortenId = new Spritsorte(sId, sName, ssgId, ssgName);
					// A one-element list, because this response shape carries a single "preis"
					// object per station.
					Spritpreis spritpreis = new Spritpreis(stdSortenId, preisWert, mtsKPreis, zeitstempel, heute,
							aenderungsZeitpunkt, aenderungsZeitpunktCt, gueltigBis);
					List<Spritpreis> spritpreisList = new ArrayList<Spritpreis>();
					spritpreisList.add(spritpreis);
					// Carried fuel types are passed as null here; only parseTankstellenDetails
					// fills them.
					tankstelle = new Tankstelle(context, id, name, marke, strasse, plz, stadt, land, orderCrit,
							geoeffnet, nextOpen, breitengrad, laengengrad, spritpreisList, distance, null, campaign);

					// Example: with getVeralteteAnzeigen() returning 0 and geoeffnet false, the
					// station is dropped; with 1, every parsed station is kept. Any value other
					// than 1 behaves like 0.
					if (parserGlue.getVeralteteAnzeigen() == 1 || geoeffnet) {
						/** Closed stations are only kept when outdated ones should be shown */
						tankstellenList.add(tankstelle);
					}

				} catch (JSONException je) {
					Logger.e(logTag, je.getMessage());
				} catch (NullPointerException npe) {
					Logger.e(logTag, npe.getMessage());
				}
			}

			// Set even when every station was skipped, so the response then holds an empty list
			// rather than null.
			gasStationResponse.setTankstelles(tankstellenList);

			// With ads false, the advertisement state in parserGlue is left as it was, neither set
			// nor cleared.
			if (ads) {
				// parsing banner campaign
				if (json.has("banner_campaign")) {
					JSONObject campaignObj = json.getJSONObject("banner_campaign");
					// extractFromObject is called once per placement, so General and Favorites
					// each receive their own result built from the same banner object.
					Advertisement ad = Advertisement.extractFromObject(campaignObj);
					Advertisement fav = Advertisement.extractFromObject(campaignObj);

					parserGlue.setAdvertisement(Advertisement.AdPlacement.General, ad);
					parserGlue.setAdvertisement(Advertisement.AdPlacement.Favorites, fav);
				} else {
					// Without a banner, both placements are cleared so a banner from an earlier
					// response does not stay visible.
					parserGlue.clearAdvertisement(Advertisement.AdPlacement.General);
					parserGlue.clearAdvertisement(Advertisement.AdPlacement.Favorites);
				}
				// parsing list campaign
				if (json.has("list_campaign")) {
					JSONObject campaignObj = json.getJSONObject("list_campaign");
					Advertisement ad = Advertisement.extractFromObject(campaignObj);
					gasStationResponse.setListCampaign(ad);
				} else {
					gasStationResponse.setListCampaign(null);
				}
			}

			// Returning here skips the global campaign, so parserGlue keeps whatever Kampagne it
			// held before.
			if (!ads) {
				return gasStationResponse;
			}

			// parse global campaign if exists
			try {
				// Inside its own try: a missing or incomplete global "campaign" only logs, and the
				// station list is still returned. Unlike the banner, a missing global campaign
				// does not clear the previous one in parserGlue.
				JSONObject campaign = json.getJSONObject("campaign");
				String logo_header = campaign.getString("logo_android_header");
				String html_url = campaign.getString("html_url");
				String text_header = campaign.getString("text_header");
				// Same defaults as for station campaigns: "" for the color and "keine_id" for the
				// id.
				String headerColor = campaign.has("text_header_color") ? campaign.getString("text_header_color") : "";
				String campaign_id = campaign.has("campaign_id") ? campaign.getString("campaign_id") : "keine_id";
				String campaign_typ = campaign.getString("campaign_typ");
				boolean isMirrorlinkCompliant = campaign.has("is_mirrorlink_compliant")
						&& campaign.getBoolean("is_mirrorlink_compliant");

				Logger.d(logTag, String.format("global campaign: %s, %s, %s, %s", logo_header, html_url, text_header,
						campaign_typ));
				parserGlue.setKampagne(new GlobaleKampagne(logo_header, html_url, text_header, headerColor,
						campaign_id, campaign_typ, isMirrorlinkCompliant));

			} catch (JSONException je) {
				je.printStackTrace();
				Logger.d(logTag, "Keine globale Kampagne vorhanden.");
			}
		} catch (JSONException je) {
			// Reached for invalid JSON, a missing "tankstellen" array, or a banner or list
			// campaign value that is not an object. Already parsed stations are discarded, but
			// advertisement changes already made on parserGlue remain.
			Logger.e(logTag, je.getMessage());
			return null;
		} catch (NullPointerException npe) {
			Logger.e(logTag, npe.getMessage());
			return null;
		}

		return gasStationResponse;
	}

	/**
	 * Parses station details response
	 */
	public List<Tankstelle> parseTankstellenDetails(Context context, String jsonStr, float lat, float lon) {
		// Null or empty input gives null; TextUtils.isEmpty alone would also cover null.
		if (jsonStr == null || TextUtils.isEmpty(jsonStr))
			return null;

		JSONObject json = null;
		JSONArray jsonArrayTankstellen = null;

		List<Tankstelle> tankstellenList = null;

		// Only the top-level reading is guarded here, so a bad document returns null before any
		// station is touched.
		try {
			/** Getting Array named "tankstellen" from response */
			json = new JSONObject(jsonStr);
			jsonArrayTankstellen = json.getJSONArray("tankstellen");

			/** Storage for all Tankstellen objects from the Array */
			tankstellenList = new ArrayList<Tankstelle>();
		} catch (JSONException je) {
			Logger.e(logTag, je.getMessage());
			return null;
		} catch (NullPointerException npe) {
			Logger.e(logTag, npe.getMessage());
			return null;
		}

		/** Iterating all Tankstellen */
		for (int i = 0; i < jsonArrayTankstellen.length(); i++) {
			try {
				/** Errors of a single station are logged and the station is skipped */
				try {
					/** Creating new JSON Object */
					JSONObject tankstelleObject = jsonArrayTankstellen.getJSONObject(i);

					/** Reading the station fields */
					int id = tankstelleObject.getInt("id");
					String name = tankstelleObject.getString("name");
					// Same flat dotted key names as in parse.
					String marke = tankstelleObject.getString("marke.name");
					String strasse = tankstelleObject.getString("strasse");
					String plz = tankstelleObject.getString("plz");
					String stadt = tankstelleObject.getString("stadt");
					String land = tankstelleObject.getString("land");
					int orderCrit = tankstelleObject.getInt("order_crit");
					float breitengrad = 0;
					float laengengrad = 0;

					Tankstelle tankstelle = null;

					/** Getting object from object */
					JSONObject oeffnungszeiten = tankstelleObject.getJSONObject("oeffnungszeiten");
					boolean geoeffnet = oeffnungszeiten.getBoolean("geoeffnet");
					String nextopenString = oeffnungszeiten.getString("naechste_oeffnungszeit");

					/** Getting object from object */
					JSONObject position = tankstelleObject.getJSONObject("position");

					// Same coordinate fallback as in parse: a missing lat or lon leaves both at 0
					// instead of dropping the station.
					try {
						breitengrad = (float) position.getDouble("lat");
						laengengrad = (float) position.getDouble("lon");
					} catch (JSONException je) {
						Logger.e(logTag, je.getMessage());
						laengengrad = 0;
						breitengrad = 0;
					}

					// One Spritpreis per element of "preise", in array order.
					List<Spritpreis> spritpreisList = new ArrayList<Spritpreis>();

					/** Getting Array named "preise" from response */
					JSONArray preise = tankstelleObject.getJSONArray("preise");

					// A failure in any single price entry leaves this loop by exception and drops
					// the whole station, not just that price.
					for (int k = 0; k < preise.length(); k++) {
						JSONObject preiseObject = preise.getJSONObject(k);

						String preisStr = preiseObject.getString("preis");
						String zeitstempelStr = preiseObject.getString("zeitstempel");
						String aenderungszeitpunktStr = preiseObject.getString("aenderungszeitpunkt");
						/** aenderungszeitpunkt_ct are not set always! */
						String aenderungszeitpunktCtStr = null;
						if(preiseObject.has("aenderungszeitpunkt_ct")){
							aenderungszeitpunktCtStr = preiseObject.getString("aenderungszeitpunkt_ct");
						}
						String gueltigBisStr = preiseObject.getString("gueltig_bis");
						boolean mtsKPreis = preiseObject.getBoolean("mts_k_preis");

						/** Getting object from object */
						JSONObject spritsorteObject = preiseObject.getJSONObject("spritsorte");

						int spritsortenId = spritsorteObject.getInt("id");
						String spritsortenName = spritsorteObject.getString("name");

						/** Getting the fuel group from the spritsorte object */
						int spritsortenGruppenId = spritsorteObject.getInt("spritsortengruppe.id");
						String spritsortenGruppenName = spritsorteObject.getString("spritsortengruppe.name");

						// Same mapping as in parse: the text "null" gives 0, anything else goes
						// through Float.parseFloat.
						float preisWert = 0;
						/** Check if value is "null" */
						if (preisStr.equals("null")) {
							preisWert = 0;
						} else {
							/** Parse value to float */
							preisWert = Float.parseFloat(preisStr);
						}

						Date zeitstempel = DateParser.parse(zeitstempelStr, true);
						Date aenderungszeitpunkt = DateParser.parse(aenderungszeitpunktStr, true);
						Date aenderungszeitpunktCt = DateParser.parse(aenderungszeitpunktCtStr, true);
						Date gueltigBis = DateParser.parse(gueltigBisStr, true);

						// Taken once per price, so the prices of one station can carry fetch times
						// a few milliseconds apart.
						DateTime now = DateTime.now();
						Date heute = now.toDate();

						Spritsorte stdSortenId = new Spritsorte(spritsortenId, spritsortenName, spritsortenGruppenId,
								spritsortenGruppenName);
						Spritpreis spritpreis = new Spritpreis(stdSortenId, preisWert, mtsKPreis, zeitstempel, heute,
								aenderungszeitpunkt, aenderungszeitpunktCt, gueltigBis);

						spritpreisList.add(spritpreis);
					}

					List<Spritsorte> gefuehrteSpritsorten = new ArrayList<Spritsorte>();

					/** Getting Array named "gefuehrte_spritsorten" from object */
					JSONArray gefuehrteArray = tankstelleObject.getJSONArray("gefuehrte_spritsorten");

					for (int j = 0; j < gefuehrteArray.length(); j++) {
						JSONObject gefuehrteObject = gefuehrteArray.getJSONObject(j);

						int gefuehrteId = gefuehrteObject.getInt("id");
						String gefuehrteName = gefuehrteObject.getString("name");

						/** Getting the fuel group from the gefuehrte object */
						int gefuehrteGruppenId = gefuehrteObject.getInt("spritsortengruppe.id");
						String gefuehrteGrupppeName = gefuehrteObject.getString("spritsortengruppe.name");

						Spritsorte spritsorte = new Spritsorte(gefuehrteId, gefuehrteName, gefuehrteGruppenId,
								gefuehrteGrupppeName);

						gefuehrteSpritsorten.add(spritsorte);
					}

					// Parsed with the flag false, unlike parse, which uses true for the same
					// field. What the flag selects is decided inside DateParser.
					Date nextOpen = DateParser.parse(nextopenString, false);

					float distance = -1;
					float[] results = new float[1];

					// Same rule as in parse: a 0 caller coordinate keeps the distance at -1.
					if (lat != 0.0 && lon != 0.0) {
						Location.distanceBetween(lat, lon, breitengrad, laengengrad, results);
						distance = results[0];
					}

					// Mirrors the campaign block in parse key for key, minus one debug log line.
					// Changes to campaign keys must be made in both places.
					final Campaign campaign;
					if (tankstelleObject.has("campaign")) {
						final JSONObject campaignObj = tankstelleObject.getJSONObject("campaign");
						final String campaignId = campaignObj.has("campaign_id") ? campaignObj
								.getString("campaign_id") : "keine_id";
						final String campaignTypeStr = campaignObj.getString("campaign_typ");
						final Campaign.CampaignType campaignType = Campaign.CampaignType.from(campaignTypeStr);
						final String textHeaderColor = campaignObj.has("text_header_color") ? campaignObj
								.getString("text_header_color") : "";
						final boolean isMirrorlinkCompliant = campaignObj.has("is_mirrorlink_compliant")
								&& campaignObj.getBoolean("is_mirrorlink_compliant");

						Logger.d(logTag, "campaign type: " + campaignType.toString());

						switch (campaignType) {
						case STANDARD:
							final boolean standardShowCounter = campaignObj.getBoolean("counter_anzeigen");
							final String standardHtmlUrl = campaignObj.getString("html_url");
							final String standarLogoHeader = campaignObj.getString("logo_android_header");
							final Date standarGueltigBis = DateParser.parse(campaignObj.getString("gueltig_bis"), true);
							final Date standardGueltigBisExt = DateParser.parse(campaignObj
									.getString("gueltig_bis_extended"), true);
							final String standardLogoList = campaignObj.getString("logo_android_list");
							final String standardLogoMap = campaignObj.getString("logo_android_map");
							final String standardLogoMapDetail = campaignObj.getString("logo_android_mapdetail");
							final String standardTextHeader = campaignObj.getString("text_header");

							campaign = new StandardCampaign(campaignId, campaignType, standardHtmlUrl,
									standarLogoHeader, standarGueltigBis, standardGueltigBisExt, standardShowCounter,
									standardLogoList, standardLogoMap, standardLogoMapDetail, standardTextHeader,
									textHeaderColor, isMirrorlinkCompliant);
							break;
						case PRICE_WO_LABEL:
							final boolean priceShowCounter = campaignObj.getBoolean("counter_anzeigen");
							final String priceHtmlUrl = campaignObj.getString("html_url");
							final String priceLogoHeader = campaignObj.getString("logo_android_header");
							final Date priceGueltigBis = DateParser.parse(campaignObj.getString("gueltig_bis"), true);
							final Date priceGueltigBisExt = DateParser.parse(campaignObj
									.getString("gueltig_bis_extended"), true);
							final String priceLogoList = campaignObj.getString("logo_android_list");
							final String priceLogoMap = campaignObj.getString("logo_android_map");
							final String priceLogoMapDetail = campaignObj.getString("logo_android_mapdetail");
							final String priceTextHeader = campaignObj.has("text_header") ? campaignObj
									.getString("text_header") : "";
							final String tiefpreis = campaignObj.getString("tiefpreis");
							final float tiefpreisFloat = Float.parseFloat(tiefpreis);
							final String rabatt = campaignObj.getString("rabatt");
							final float rabattFloat = Float.parseFloat(rabatt);

							campaign = new PriceCampaignWithoutLabel(campaignId, campaignType, priceHtmlUrl,
									priceLogoHeader, priceGueltigBis, priceGueltigBisExt, priceShowCounter,
									priceLogoList, priceLogoMap, priceLogoMapDetail, priceTextHeader, textHeaderColor,
									tiefpreisFloat, rabattFloat, isMirrorlinkCompliant);
							break;
						case PRICE_W_LABEL:
							final boolean priceLabeShowCounter = campaignObj.getBoolean("counter_anzeigen");
							final String priceLabelHtmlUrl = campaignObj.getString("html_url");
							final String priceLabelLogoHeader = campaignObj.getString("logo_android_header");
							final Date priceLabelGueltigBis = DateParser.parse(campaignObj.getString("gueltig_bis"), true);
							final Date priceLabelGueltigBisExt = DateParser.parse(campaignObj
									.getString("gueltig_bis_extended"), true);
							final String priceLabelTiefpreis = campaignObj.getString("tiefpreis");
							final float priceLabelTiefpreisFloat = Float.parseFloat(priceLabelTiefpreis);
							final String priceLabelRabatt = campaignObj.getString("rabatt");
							final float priceLabelRabattFloat = Float.parseFloat(priceLabelRabatt);

							campaign = new PriceCampaignWithLabel(campaignId, campaignType, priceLabelHtmlUrl,
									priceLabelLogoHeader, textHeaderColor, priceLabelGueltigBis,
									priceLabelGueltigBisExt, priceLabeShowCounter, priceLabelTiefpreisFloat,
									priceLabelRabattFloat, isMirrorlinkCompliant);
							break;
						default:
							campaign = null;
							break;
						}
					} else {
						campaign = null;
					}

					// Unlike parse, no open/closed filter applies; every station that reads
					// without error is added.
					tankstelle = new Tankstelle(context, id, name, marke, strasse, plz, stadt, land, orderCrit,
							geoeffnet, nextOpen, breitengrad, laengengrad, spritpreisList, distance,
							gefuehrteSpritsorten, campaign);

					tankstellenList.add(tankstelle);

					Logger.d(logTag, "Tankstelle zu Liste hinzugef\u00fcgt: " + tankstelle);

				} catch (JSONException je) {
					Logger.e(logTag, je.getMessage());
				} catch (NullPointerException npe) {
					Logger.e(logTag, npe.getMessage());
				}

			} catch (NullPointerException npe) {
				Logger.e(logTag, npe.getMessage());
				return null;
			}
		}

		// Can be an empty list when every station was skipped.
		return tankstellenList;
	}

	/**
	 * JSON String for reporting prices
	 */
	public String toJsonPreiseMelden(int id, List<Spritpreis> sprittypes) {
		try {
			JSONObject jsonObject = new JSONObject();

			JSONArray jsonArray = new JSONArray();
			// Example result for id 42 and one price:
			// {"preise":[{"tankstelle.id":42,"spritsorte.id":3,"preis":"1.659"}]}. An empty list
			// gives {"preise":[]}, and a null list throws a NullPointerException that is caught,
			// so null is returned.
			for (Spritpreis pair : sprittypes) {
				// Locale.US fixes the decimal point regardless of device locale, which would
				// otherwise give a comma under a German locale. "#0.000" keeps at least one
				// integer digit and exactly three decimals: 1.6589f gives "1.659" and 0.5f gives
				// "0.500".
				DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
				format.applyPattern("#0.000");
				Logger.d(logTag, "formatted price: " + format.format(pair.getPreis()));
				
				JSONObject obj = new JSONObject();
				obj.put("tankstelle.id", id);
				obj.put("spritsorte.id", pair.getSpritSorte().getId());
				// The price is sent as a formatted string, not as a JSON number.
				obj.put("preis",format.format(pair.getPreis()));
				jsonArray.put(obj);
			}

			jsonObject.put("preise", jsonArray);

			return jsonObject.toString();

		} catch (JSONException je) {
			Logger.e(logTag, je.getMessage());
		} catch (NullPointerException npe) {
			Logger.e(logTag, npe.getMessage());
		}

		// Only reached after one of the caught exceptions.
		return null;
	}

	/**
	 * Gson maps a top-level JSON array onto StationDetail objects, then each item gets its
	 * distance to the given position. Gson returns null for null or empty input, which becomes an
	 * empty list here. Unlike the other parsers, this method has no 0-coordinate check, and
	 * exceptions from Gson are not caught here.
	 */
	public List<StationDetail> parseStationDetail(String jsonStr, float lat, float lon) {
		Type listType = new TypeToken<ArrayList<StationDetail>>() {
		}.getType();
		List<StationDetail> list = new Gson().fromJson(jsonStr, listType);
		if (list == null)
			return new ArrayList<StationDetail>();
		// distanceBetween also writes the initial and final bearing when the array has room. Only
		// results[0], the distance in meters, is read, and the array is overwritten for each item.
		float[] results = new float[3];
		for (StationDetail item : list) {
			// The direction of measurement, from item to caller, does not change the distance
			// stored from results[0].
			Location.distanceBetween(item.getLat(), item.getLon(), lat, lon, results);
			item.setCurrentDistance(results[0]);
		}
		return list;
	}
}
