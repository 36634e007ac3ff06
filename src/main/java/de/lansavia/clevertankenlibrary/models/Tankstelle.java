/*
 * Models a fuel station as a favorite record of type GAS_STATION that can be passed between
 * Android components as a Parcelable. Prices are kept as a list whose first entry counts as the
 * current price, and an optional campaign supplies a separate low price; both feed the price
 * strings, getCheapestPrice and the display type from getTyp. The distance is stored both as whole
 * meters and as a localized text built by calculateEntfernung. Identity rests on the id alone, and
 * static factories hand out comparators for sorting lists by distance, name or price.
 */
package de.lansavia.clevertankenlibrary.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import de.lansavia.clevertankenlibrary.R;
import de.lansavia.clevertankenlibrary.models.comparator.DistanceComparator;
import de.lansavia.clevertankenlibrary.models.comparator.DistanceUpComperator;
import de.lansavia.clevertankenlibrary.models.comparator.NameComperator;
import de.lansavia.clevertankenlibrary.models.comparator.NameUpComperator;
import de.lansavia.clevertankenlibrary.models.comparator.PriceComparator;
import de.lansavia.clevertankenlibrary.models.comparator.PriceUpComperator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tankstelle extends FavoriteRecord implements Parcelable {

    /**
     * createFromParcel delegates to the private Parcel constructor, which must read the fields in
     * the same order that writeToParcel writes them.
     */
    public static final Creator<Tankstelle> CREATOR = new Creator<Tankstelle>() {
        @Override
        public Tankstelle createFromParcel(Parcel source) {
            return new Tankstelle(source);
        }

        @Override
        public Tankstelle[] newArray(int size) {
            return new Tankstelle[size];
        }
    };
    @Expose
    private int id;
    private String name;
    private String markeName;
    private String strasse;
    private String plz;
    private String stadt;
    private String land;
    private int orderCrit;
    private boolean istGeoeffnet;
    private Date naechsteOeffnungszeit;
    private float lat;
    private float lon;
    private List<Spritpreis> preise;
    private List<Spritsorte> gefuehrteSpritsorten;
    private Campaign campaign;
    /**
     * Display text of the distance as set by calculateEntfernung or setEntfernung; distanzRaw
     * holds the same distance truncated to whole meters.
     */
    private String distanz;
    private int distanzRaw;
    /**
     * Only carried through the Parcel; the copy constructor leaves it false.
     */
    private boolean animateFavoritenChange;

    /**
     * Starts with an empty price list so that methods walking the list, such as hasGueltigenPreis,
     * can iterate it directly.
     */
    public Tankstelle() {
        super(FavoriteRecordType.GAS_STATION);
        this.preise = new ArrayList<Spritpreis>();
    }

    /**
     * The distance is in meters; it is truncated into distanzRaw and turned into display text
     * right here, which is why a Context is needed. A null price list is replaced by an empty one,
     * and the other references are stored as given.
     */
    public Tankstelle(Context context, int id, String name, String markeName, String strasse, String plz,
                      String stadt, String land, int orderCrit, boolean geoeffnet, Date NaechsteOeffnungsZeit,
                      float lat, float lon, List<Spritpreis> preise, float distance,
                      List<Spritsorte> gefuehrteSpritsorten, Campaign campaign) {
        super(FavoriteRecordType.GAS_STATION);
        this.id = id;
        this.name = name;
        this.markeName = markeName;
        this.strasse = strasse;
        this.plz = plz;
        this.stadt = stadt;
        this.land = land;
        this.orderCrit = orderCrit;
        this.istGeoeffnet = geoeffnet;
        this.naechsteOeffnungszeit = NaechsteOeffnungsZeit;
        this.lat = lat;
        this.lon = lon;
        this.preise = preise;
        this.distanzRaw = (int) distance;
        calculateEntfernung(context, distance);
        this.gefuehrteSpritsorten = gefuehrteSpritsorten;
        this.campaign = campaign;

        if (this.preise == null) {
            this.preise = new ArrayList<Spritpreis>();
        }
    }

    /**
     * The price list, the fuel-type list and the next-opening date become new objects, while the
     * Spritpreis entries and the campaign are shared with the source. animateFavoritenChange is
     * not copied and starts as false.
     */
    public Tankstelle(Tankstelle tankstelle) {
        super(FavoriteRecordType.GAS_STATION);
        id = tankstelle.id;
        name = tankstelle.name;
        markeName = tankstelle.markeName;
        strasse = tankstelle.strasse;
        plz = tankstelle.plz;
        stadt = tankstelle.stadt;
        land = tankstelle.land;
        orderCrit = tankstelle.orderCrit;
        istGeoeffnet = tankstelle.istGeoeffnet;
        lat = tankstelle.lat;
        lon = tankstelle.lon;
        preise = new ArrayList<>(tankstelle.preise);
        distanzRaw = tankstelle.distanzRaw;
        distanz = tankstelle.distanz;
        campaign = tankstelle.campaign;

        if (tankstelle.naechsteOeffnungszeit != null) {
            naechsteOeffnungszeit = new Date(tankstelle.naechsteOeffnungszeit.getTime());
        }

        if (tankstelle.gefuehrteSpritsorten != null) {
            gefuehrteSpritsorten = new ArrayList<>(tankstelle.gefuehrteSpritsorten);
        }

    }

    /**
     * Two stations are equal when they have the same class and the same id, whatever their names,
     * prices or distances; hashCode returns the id so that hash-based collections agree with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Tankstelle that = (Tankstelle) o;

        if (id != that.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public List<Spritpreis> getPreise() {
        return preise;
    }

    public void setPreise(List<Spritpreis> preise) {
        this.preise = preise;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to the station name when the brand is null or is the literal text "null".
     */
    public String getMarke() {
        return markeName == null || markeName.equals("null") ? name : markeName;
    }

    public void setMarke(String markeName) {
        this.markeName = markeName;
    }

    public String getStrasse() {
        return strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getStadt() {
        return stadt;
    }

    public void setStadt(String stadt) {
        this.stadt = stadt;
    }

    public String getLand() {
        return land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public int getOrderCrit() {
        return orderCrit;
    }

    public void setOrderCrit(int orderCrit) {
        this.orderCrit = orderCrit;
    }

    public boolean istGeoeffnet() {
        return istGeoeffnet;
    }

    public void setGeoeffnet(boolean geoeffnet) {
        this.istGeoeffnet = geoeffnet;
    }

    public Date getNaechsteOeffnungszeit() {
        return naechsteOeffnungszeit;
    }

    /**
     * The calendar day is compared. The next day gives "tomorrow" and the same day gives
     * "today". Anything else is rendered as day.month.year, unpadded and with a 1-based month.
     */
    public String getNaechsteOeffnungszeitDatumAsString(final Context context) {
        if (naechsteOeffnungszeit != null) {
            // Both calendars use the device's default time zone, so "today" and "tomorrow" follow
            // the local date.
            Calendar currentDay = Calendar.getInstance(Locale.GERMANY);
            Calendar opening = Calendar.getInstance(Locale.GERMANY);

            opening.setTime(naechsteOeffnungszeit);

            Calendar tomorrow = (Calendar) currentDay.clone();
            // Adding to DAY_OF_YEAR rolls the year over, so on 31 December tomorrow is 1 January
            // of the next year; isSameDay matches that because it compares the year as well.
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);

            int diff = isSameDay(opening, tomorrow) ? 1 : (isSameDay(opening, currentDay) ? 0 : -1);

            if (diff == 1) {
                return context.getString(R.string.tomorrow);
            } else if (diff == 0) {
                return context.getString(R.string.today);
            }

            int year = opening.get(Calendar.YEAR);
            int month = opening.get(Calendar.MONTH) + 1;
            int day = opening.get(Calendar.DAY_OF_MONTH);

            return day + "." + month + "." + year;
        }
        return "";
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public String getNaechsteOeffnungszeitZeitAsString(final Context context) {
        if (naechsteOeffnungszeit != null) {
            // Date.getHours and getMinutes read the time in the default time zone; both are padded
            // to two digits, so 6:05 becomes "06:05" followed by the localized clock suffix.
            int hour = naechsteOeffnungszeit.getHours();
            int minute = naechsteOeffnungszeit.getMinutes();

            DecimalFormat format = new DecimalFormat("00");

            return String.format("%s:%s %s", format.format(hour), format.format(minute), context.getString(R.string.clock));
        }

        return "";
    }

    public void setNaechsteOeffnungszeit(Date naechsteOeffnungszeit) {
        this.naechsteOeffnungszeit = naechsteOeffnungszeit;
    }

    /**
     * Only the first price is checked, and it counts as valid when it is non-zero; getTyp relies
     * on this, while hasGueltigenPreis scans every entry.
     */
    public boolean hatGueltigenPreis() {
        if (preise != null && preise.size() > 0 && preise.get(0).getPreis() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cuts a price to whole cents unless it already has no third decimal. Example: 1.459 gives
     * 1459 % 10 = 9, so floor(145.9) / 100 = 1.45; 1.45 gives 1450 % 10 = 0 and is returned
     * unchanged.
     */
    public static float getPreisGanzeCent(float preis) {
        return preis * 1000 % 10 == 0 ? preis : (float) (Math.floor(preis * 100) / 100);
    }

    /**
     * The tenth-of-a-cent digit left after getPreisGanzeCent: 1.459 minus 1.45 is about 0.009,
     * which times 1000 rounds to 9; a price with no third decimal gives 0.
     */
    public static int getPreisZehntel(float preis) {
        return Math.round((preis - getPreisGanzeCent(preis)) * 1000);
    }

    /**
     * Returns null for zero or negative input, so a missing price (-1 from getCurrentPreis) or a
     * missing campaign price (0) shows no text. Otherwise Locale.US fixes the dot as separator and
     * "#0.00" gives two decimals, e.g. 1.45 becomes "1.45" and 0.9 becomes "0.90".
     */
    public static String getPreisAsString(float preis) {
        if (preis > 0) {
            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            String pattern = "#0.00";
            df.applyPattern(pattern);
            return df.format(preis);
        }

        return null;
    }

    /**
     * Returns null for 0, so a price without a third decimal shows no tenth-of-a-cent digit.
     */
    public static String getPreisZehntelAsString(int preiszehnt) {
        if (preiszehnt > 0) {
            return Integer.toString(preiszehnt);
        }
        return null;
    }

    /**
     * With no prices, getCurrentPreis yields -1, getPreisGanzeCent keeps it at -1 since -1000 % 10
     * is 0, and the result is null.
     */
    public String getAktuellerPreisAsString() {
        return getPreisAsString(getPreisGanzeCent(getCurrentPreis()));
    }

    public String getAktuellerPreisZehntelCentAsString() {
        return getPreisZehntelAsString(getPreisZehntel(getCurrentPreis()));
    }

    public String getTiefpreisAsString() {
        return getPreisAsString(getPreisGanzeCent(getCurrentTiefpreis()));
    }

    public String getTiefpreisZehntelCentAsString() {
        return getPreisZehntelAsString(getPreisZehntel(getCurrentTiefpreis()));
    }

    /**
     * The first list entry is the current price; -1 marks a null or empty list.
     */
    public float getCurrentPreis() {

        if (preise != null && preise.size() > 0) {
            return preise.get(0).getPreis();
        } else {
            return -1;
        }
    }

    /**
     * Only the two price campaign types supply a price; no campaign or any other campaign type
     * gives 0, which the string methods turn into null.
     */
    public float getCurrentTiefpreis() {
        float preis = 0.0f;

        if (campaign != null) {
            if (campaign instanceof PriceCampaignWithoutLabel) {
                preis = ((PriceCampaignWithoutLabel) campaign).getPrice();
            } else if (campaign instanceof PriceCampaignWithLabel) {
                preis = ((PriceCampaignWithLabel) campaign).getPrice();
            } else {
                preis = 0f;
            }
        }

        return preis;
    }

    public Spritpreis getAktuellerPreis() {
        if (preise != null && preise.size() > 0) {
            return preise.get(0);
        } else {
            return null;
        }
    }

    /**
     * Both candidates start at 9999 so that a missing one never wins the comparison, and the first
     * list price competes only with a labeled campaign price. Example: list price 1.50 and labeled
     * campaign price 1.40 give 1.40; with no prices and no labeled campaign the result is 9999.
     */
    public float getCheapestPrice() {

        float cheapestCampagignPrice = 9999f;
        float cheapestPrice = 9999f;

        if (preise != null && preise.size() > 0) {
            cheapestPrice = preise.get(0).getPreis();
        }

        if (campaign != null) {
            if (campaign instanceof PriceCampaignWithoutLabel) {
                // campaign prices without label are not taken into account
            } else if (campaign instanceof PriceCampaignWithLabel) {
                cheapestCampagignPrice = ((PriceCampaignWithLabel) campaign).getPrice();
            }
        }

        if (cheapestCampagignPrice < cheapestPrice) {
            return cheapestCampagignPrice;
        }

        return cheapestPrice;
    }

    /**
     * Whole euros of the current price by truncation, e.g. 1.459 gives "1".
     */
    public String getAktuellerPreisEuroAsString() {
        return Integer.toString((int) getAktuellerPreis().getPreis());
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public void setLon(int lon) {
        this.lon = lon;
    }

    public float getLon() {
        return lon;
    }

    public float getLat() {
        return lat;
    }

    @Override
    public String toString() {
        return "Tankstelle: " + id + ", " + name + ", " + strasse + ", " + plz + ", " + stadt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one by one, so any
     * new field must take the same position in both. The booleans are stored inverted: true is
     * written as 0 and is read back as true when the int is 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(markeName);
        dest.writeString(strasse);
        dest.writeString(plz);
        dest.writeString(stadt);
        dest.writeString(land);
        dest.writeInt(orderCrit);
        dest.writeInt(!istGeoeffnet ? 1 : 0);
        dest.writeSerializable(naechsteOeffnungszeit);
        dest.writeFloat(lat);
        dest.writeFloat(lon);
        dest.writeTypedList(preise);
        dest.writeString(distanz);
        dest.writeInt(distanzRaw);
        dest.writeTypedList(gefuehrteSpritsorten);
        dest.writeInt(!animateFavoritenChange ? 1 : 0);
        dest.writeParcelable(campaign, 0);
    }

    private Tankstelle(Parcel p) {
        super(FavoriteRecordType.GAS_STATION);

        id = p.readInt();
        name = p.readString();
        markeName = p.readString();
        strasse = p.readString();
        plz = p.readString();
        stadt = p.readString();
        land = p.readString();
        orderCrit = p.readInt();
        istGeoeffnet = p.readInt() == 0;
        naechsteOeffnungszeit = (Date) p.readSerializable();
        lat = p.readFloat();
        lon = p.readFloat();
        preise = new ArrayList<Spritpreis>();
        p.readTypedList(preise, Spritpreis.CREATOR);
        distanz = p.readString();
        distanzRaw = p.readInt();
        gefuehrteSpritsorten = new ArrayList<Spritsorte>();
        p.readTypedList(gefuehrteSpritsorten, Spritsorte.CREATOR);
        animateFavoritenChange = p.readInt() == 0;
        campaign = p.readParcelable(Campaign.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEntfernung(String distanz) {
        this.distanz = distanz;
    }

    public String getEntfernung() {
        return distanz;
    }

    /**
     * Turns a distance in meters into display text, choosing the branch on the truncated
     * distanzRaw. Exactly -1 gives the unknown text, under 1000 gives meters such as "850", and
     * 100000 or more gives the over-99-km text. From 10000 to 99999 whole kilometers are shown,
     * e.g. 15400 gives "15"; from 1000 to 9999 one decimal is shown, e.g. 2500 gives "2,5" in a
     * German default locale, since NumberFormat follows the device locale.
     */
    public void calculateEntfernung(final Context context, double distance) {

        distanzRaw = (int) distance;
        if (distanzRaw == -1) {
            this.setEntfernung(context.getString(R.string.unkown));
        } else if (distanzRaw < 1000) {
            this.setEntfernung(distanzRaw + " " + context.getString(R.string.meter));
        } else if (distanzRaw >= 100000) {
            this.setEntfernung(context.getString(R.string.more_than_99_km));
        } else if (distanzRaw < 100000 && distanzRaw >= 10000) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(0);
            String d = numberFormat.format(distance / 1000);
            this.setEntfernung(String.format("%s %s", d, context.getString(R.string.kilometer)));
        } else {
            double kilometer = distance / 1000;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setMaximumFractionDigits(1);
            String d = numberFormat.format(kilometer);
            this.setEntfernung(String.format("%s %s", d, context.getString(R.string.kilometer)));
        }
    }

    public void setAnimateFavoritenChange(boolean animateFavoritenChange) {
        this.animateFavoritenChange = animateFavoritenChange;
    }

    public boolean isAnimateFavoritenChange() {
        return animateFavoritenChange;
    }

    public static Comparator<Tankstelle> sortByDistance() {
        return new DistanceComparator();
    }

    public static Comparator<Tankstelle> sortByDistanceUp() {
        return new DistanceUpComperator();
    }

    public static Comparator<Tankstelle> sortByNameUp() {
        return new NameUpComperator();
    }

    public static Comparator<Tankstelle> sortByName() {
        return new NameComperator();
    }

    public static Comparator<Tankstelle> sortByPrice() {
        return new PriceComparator();
    }

    public static Comparator<Tankstelle> sortByPriceUp() {
        return new PriceUpComperator();
    }

    public int getDistanceInt() {
        return distanzRaw;
    }

    public void setDistanceInt(int distance) {
        this.distanzRaw = distance;
    }

    public List<Spritsorte> getGefuehrteSpritsorten() {
        return gefuehrteSpritsorten;
    }

    public void setGefuehrteSpritsorten(List<Spritsorte> gefuehrteSpritsorten) {
        this.gefuehrteSpritsorten = gefuehrteSpritsorten;
    }

    /**
     * Liefert true, wenn mindestens ein gültiger Preis vorhanden ist
     */
    public boolean hasGueltigenPreis() {
        // Unlike hatGueltigenPreis, every entry is scanned and null entries are skipped.
        for (Spritpreis c : preise) {
            if (c != null && c.getPreis() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of the non-zero prices in their original order; the entries themselves
     * are shared.
     */
    public List<Spritpreis> getGueltigePreise() {
        List<Spritpreis> gueltigePreise = new ArrayList<Spritpreis>();
        for (Spritpreis c : preise) {
            if (c.getPreis() != 0) {
                gueltigePreise.add(c);
            }
        }
        return gueltigePreise;
    }

    /**
     * Appends after the existing prices, so the new price becomes the current one only if the list
     * was empty.
     */
    public void addNeuerPreis(Spritpreis preis) {
        preise.add(preis);
    }

    public boolean hasCampaign() {

        if (this.campaign == null) {
            return false;
        } else {
            return true;
        }
    }

    public Campaign getCampaign() {
        return this.campaign;
    }

    public void setCampagin(Campaign campaign) {
        this.campaign = campaign;
    }

    /**
     * The checks run in priority order: a campaign yields KAMPAGNE even when the station is closed
     * or has no price, and being closed beats a missing price. Only these four types are returned
     * here.
     */
    public Tankstelle.Typ getTyp() {
        if (hasCampaign())
            return Tankstelle.Typ.KAMPAGNE;
        if (!istGeoeffnet())
            return Tankstelle.Typ.GESCHLOSSEN;
        if (!hatGueltigenPreis())
            return Tankstelle.Typ.KEIN_PREIS;
        return Tankstelle.Typ.OFFEN;
    }

    /**
     * A null or empty list gives 0.
     */
    public static int getCampaignCount(List<Tankstelle> tankstellen) {
        if (tankstellen == null || tankstellen.size() == 0)
            return 0;
        int count = 0;
        for (Tankstelle tankstelle : tankstellen) {
            if (tankstelle.hasCampaign())
                count++;
        }
        return count;
    }


    /**
     * Display types, each carrying a fixed index from 0 to 6 that matches its position in the
     * declaration.
     */
    public enum Typ {
        OFFEN(0), GESCHLOSSEN(1), KEIN_PREIS(2), KAMPAGNE(3), OFFEN_MIRRORLINK(4), KEIN_PREIS_MIRRORLINK(5), KAMPAGNE_MIRRORLINK(
                6);

        private int index;

        Typ(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }
    }
}
