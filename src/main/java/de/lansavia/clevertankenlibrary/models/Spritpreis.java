/*
 * Holds one fuel price for a fuel type together with several timestamps, and formats and edits it.
 * The price is a float in euros with three decimals; getPreisGanzeCent, getPreisZehntel and their
 * String forms split it into the whole-cent part and the tenth-cent digit, and the addiere methods
 * change it in place. getPreisAktualitaet uses Joda-Time and string resources to turn the change
 * timestamp into a label and a time text relative to now. Instances travel as Parcelables, written
 * and read field by field in the same order.
 */
package de.lansavia.clevertankenlibrary.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.lansavia.clevertankenlibrary.R;

import java.text.DecimalFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class Spritpreis implements Parcelable {

    private static final String TAG = "Spritpreis";

    private Spritsorte spritSorte;
    private float preis;
    private boolean istMtsPreis;
    private Date zeitstempel;
    /**
     * Exposed as getGemeldetUm and setGemeldetUm.
     */
    private Date abgefragtUm;
    /**
     * Must be non-null before getPreisAktualitaet is called.
     */
    private Date aenderungszeitpunkt;
    private Date aenderungszeitpunktCt;
    private Date gueltigBis;

    public Spritpreis(Spritsorte spritSorte, float preis, boolean istMtsPreis, Date zeitstempel, Date abgefragtUm, Date aenderungszeitpunkt, Date aenderungszeitpunktCt, Date gueltigBis) {
        this.spritSorte = spritSorte;
        this.preis = preis;
        this.istMtsPreis = istMtsPreis;
        this.zeitstempel = zeitstempel;
        this.abgefragtUm = abgefragtUm;
        this.aenderungszeitpunkt = aenderungszeitpunkt;
        this.aenderungszeitpunktCt = aenderungszeitpunktCt;
        this.gueltigBis = gueltigBis;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; spritSorte is read with
     * Spritsorte's class loader so its CREATOR can be found.
     */
    public Spritpreis(Parcel parcel) {
        spritSorte = parcel.readParcelable(Spritsorte.class.getClassLoader());
        preis = parcel.readFloat();
        // Inverted boolean encoding: 0 means true, matching istMtsPreis ? 0 : 1 in writeToParcel,
        // so both must change together.
        istMtsPreis = parcel.readInt() == 0;

        zeitstempel = (Date) parcel.readSerializable();
        abgefragtUm = (Date) parcel.readSerializable();
        aenderungszeitpunkt = (Date) parcel.readSerializable();
        aenderungszeitpunktCt = (Date) parcel.readSerializable();
        gueltigBis = (Date) parcel.readSerializable();
    }

    /**
     * Returns a label and a time text. Days start at withTimeAtStartOfDay, and Interval.contains
     * includes the start but excludes the end, so a change exactly at midnight belongs to the new
     * day. Today gives changed_by plus elapsed time; yesterday or the day before give that word
     * plus clock time; anything older or later than today gives the date plus clock time.
     */
    public String[] getPreisAktualitaet(Context context){
        DateTime now = DateTime.now();
        DateTime aenderung = new DateTime(aenderungszeitpunkt.getTime());

        DateTime startOfDay = now.withTimeAtStartOfDay();
        DateTime endOfDay = now.plusDays(1).withTimeAtStartOfDay();
        Interval today = new Interval(startOfDay, endOfDay);

        DateTime startOfYesterday = now.minusDays(1).withTimeAtStartOfDay();
        DateTime endOfYesterday = now.withTimeAtStartOfDay();

        Interval yesterday = new Interval(startOfYesterday, endOfYesterday);

        DateTime startOfDayBeforeYesterday = now.minusDays(2).withTimeAtStartOfDay();
        DateTime endOfDayBeforeYesterday = now.minusDays(1).withTimeAtStartOfDay();

        Interval dayBeforeYesterday = new Interval(startOfDayBeforeYesterday, endOfDayBeforeYesterday);

        if (today.contains(aenderung)){
            return new String[] {context.getString(R.string.changed_by), timeBetween(context, aenderung, now)};
        }
        else if (yesterday.contains(aenderung)){
            return new String[] {context.getString(R.string.yesterday), timeToString(context, aenderung)};
        }
        else if (dayBeforeYesterday.contains(aenderung)){
            return new String[] {context.getString(R.string.day_before_yesterday), timeToString(context, aenderung)};
        }
        else {
            return new String[] {dateToString(aenderung), timeToString(context, aenderung)};
        }
    }

    private String timeBetween(Context context, DateTime aenderung, DateTime now){
        // Picks the largest unit that is still under its limit: a change 2 h 5 min ago gives 7500
        // seconds and 125 minutes, so both checks fail and '2' is printed with hour_short. Joda
        // counts whole units, truncating.
        Seconds second = Seconds.secondsBetween(aenderung, now);
        int seconds = second.getSeconds();
        Minutes minute = Minutes.minutesBetween(aenderung, now);
        int minutes = minute.getMinutes();
        Hours hour = Hours.hoursBetween(aenderung, now);
        int hours = hour.getHours();

        if (seconds < 60)
            return String.format("%s %s", Integer.toString(seconds) , context.getString(R.string.second_short));

        if (minutes < 60)
            return String.format("%s %s", Integer.toString(minutes) , context.getString(R.string.minute_short));

        return String.format("%s %s", Integer.toString(hours) , context.getString(R.string.hour_short));
    }

    private String timeToString(Context context, DateTime aenderung){
        // Two-digit hour and minute, a space, then the clock string, e.g. 09:05 followed by
        // R.string.clock.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendHourOfDay(2)
                .appendLiteral(":")
                .appendMinuteOfHour(2)
                .appendLiteral(" ")
                .appendLiteral(context.getString(R.string.clock))
                .toFormatter();

        return aenderung.toString(formatter);
    }

    private String dateToString(DateTime aenderung){
        // Two-digit day, two-digit month and four-digit year joined by dots, independent of
        // locale.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendDayOfMonth(2)
                .appendLiteral(".")
                .appendMonthOfYear(2)
                .appendLiteral(".")
                .appendYear(4, 4)
                .toFormatter();

        return aenderung.toString(formatter);
    }

    /**
     * Liefert den Vorkommateil des Preises.
     *
     * @return
     */
    public int getPreisEuro() {
        // The cast truncates: 1.759 gives 1.
        return (int) preis;
    }

    /**
     * Liefert den ganzzahligen Centbetrag des Preises, d. h.
     * für einen Sprittpreis von 1,759 EUR z.B. 75 Cent.
     *
     * @return
     */
    public int getPreisCentOhneEuro() {
        // Subtracts the truncated euros and scales to cents, truncating again: (1.759 - 1) * 100 =
        // 75.9 gives 75.
        return (int)((preis - (int)preis) * 100);
    }

    /**
     * Liefert den zum nächsten Ganz-Cent-Betrag abgerundeten Spritpreis.
     *
     * Bei "fehlerhaft" gespeicherten Spritpreisen werden durch
     * Rundungsfehler "komische" Preise geliefert, z. B.
     * 1.3929999 EUR. In diesem Fall wird der Spritpreis als
     * eigentlich 1.399 EUR interpretiert und gerundet gelifert,
     * hier also 1.39 EUR.
     *
     * @return
     */
    public float getPreisGanzeCent() {
        // A zero remainder means there is no tenth-cent digit, so the price is returned as is;
        // otherwise it is floored to cents, e.g. 1.759 gives floor(175.9) / 100 = 1.75.
        if (preis * 1000 % 10 == 0 )
            return preis;

        return (float) (Math.floor(preis * 100) / 100);
    }

    /**
     * Liefert den zum nächsten Ganz-Cent-Betrag abgerundeten Spritpreis
     * als String. Ist der Preis 0, wird null zurückgegeben.
     *
     * @return
     */
    public String getPreisGanzeCentAsString() {
        float preisGanzeCent = getPreisGanzeCent();
        if (preisGanzeCent > 0)
            return new DecimalFormat("#0.00").format(preisGanzeCent);
        else
            return null;
    }

    /**
     * Liefert die Zehntel Cent des Spritpreises als Zahl
     * zwischen 0 und 9, z.B. für einen Sprittpreis von
     * 1,759 EUR 9 Zehntel Cent.
     *
     * @return
     */
    public int getPreisZehntel() {
        // Takes the difference to the floored cent value times 1000, rounded to absorb float
        // drift: (1.759 - 1.75) * 1000 gives 9, and a whole-cent price gives 0.
        return Math.round((preis - getPreisGanzeCent()) * 1000);
    }

    /**
     * Liefert die Zehntel Cent des Spritpreises als String.
     *
     * Sind die Zehntel Cent 0, wird null zurückgegeben.
     *
     * @return
     */
    public String getPreisZehntelAsString() {
        int preisZehntel = getPreisZehntel();
        // A zero digit yields null rather than '0'.
        if (preisZehntel > 0)
            return Integer.toString(preisZehntel);
        else
            return null;
    }

    /**
     * Addiert auf den Spritpreis den übergebenen Betrag drauf.
     *
     * @param cents
     */
    public void addiereCentZumPreis(float cents) {
        // Converts cents to euros and rounds to three decimals, so 1.759 plus 1 cent gives 1.769.
        // A result below 0 or at 2 euros or more is dropped and preis stays unchanged, so 1.999
        // plus 1 cent has no effect.
        float newPreis = Math.round((preis + cents/100f) * 1000)/1000f;
        if (newPreis >= 0 && newPreis < 2)
            preis = newPreis;
    }

    /**
     * Addiert auf den Spritpreis den übergebenen Betrag drauf.
     * Nach dem Addieren wird dafür gesorgt, dass der kleinste
     * Änderungsbetrag ganze Cent sind. D.h., bei Änderungen
     * der Spritpreise durch "+" oder "-" finden keine Nachkomma-
     * änderungen statt.
     *
     * @param cents
     */

    public void addiereCentZumPreisOhneUebertrag(float cents) {
        // The plain sum comes first; the branches below then take back any carry into the next
        // higher digit.
        float newPreis = Math.round((preis + cents/100f) * 1000)/1000f;
        // Tenth-cent step: if the whole-cent part moved, the carry is undone so only the tenth
        // digit wraps. 1.759 plus 0.1 gives 1.760, whose cent part 1.76 exceeds 1.75, so it
        // becomes 1.750; 1.750 minus 0.1 gives 1.749 and then 1.759.
        if (Math.abs(cents) < 1) {
            float preisGanzeCent = getPreisGanzeCent();
            float newPreisGanzeCent = (float) (Math.floor(newPreis * 100) / 100);
            if (newPreisGanzeCent != preisGanzeCent) {
                if (newPreisGanzeCent > preisGanzeCent)
                    newPreis -= 0.01f;
                else
                    newPreis += 0.01f;
            }
        }
        else if (Math.abs(cents) < 100) {
            int beforePointPreis =(int) preis;
            int beforePointNewPreis = (int) newPreis;
            if (beforePointPreis != beforePointNewPreis) {
                if (beforePointNewPreis > beforePointPreis)
                    newPreis -= 1;
                else
                    newPreis += 1;
            }
            if (newPreis < 0)
                newPreis += 1;
        }
        else {
            // Euro step: the euro digit wraps between 0 and 1, so 1.759 plus 100 cents gives 2.759
            // and then 0.759, and 0.759 minus 100 cents gives -0.241 and then 1.759.
            if ((int) newPreis > 1)
                newPreis -= 2;
            if (newPreis < 0)
                newPreis += 2;
        }
        // Rounds to three decimals again to remove the float error added by the 0.01 or 1
        // corrections.
        preis = Math.round(newPreis * 1000)/1000f;
    }

    public Spritsorte getSpritSorte() {
        return spritSorte;
    }

    public void setSpritSorte(Spritsorte spritSorte) {
        this.spritSorte = spritSorte;
    }

    public float getPreis() {
        return preis;
    }

    public void setPreis(float preis) {
        this.preis = preis;
    }

    public boolean istMtsPreis() {
        return istMtsPreis;
    }

    public void setMtsPreis(boolean istMtsPreis) {
        this.istMtsPreis = istMtsPreis;
    }

    public Date getZeitstempel() {
        return zeitstempel;
    }

    public void setZeitstempel(Date zeitstempel) {
        this.zeitstempel = zeitstempel;
    }

    public Date getGemeldetUm() {
        return abgefragtUm;
    }

    public void setGemeldetUm(Date abgefragtUm) {
        this.abgefragtUm = abgefragtUm;
    }

    public Date getAenderungszeitpunkt() {
        return aenderungszeitpunkt;
    }

    public void setAenderungszeitpunkt(Date aenderungszeitpunkt) {
        this.aenderungszeitpunkt = aenderungszeitpunkt;
    }

    public Date getGueltigBis() {
        return gueltigBis;
    }

    public void setGueltigBis(Date gueltigBis) {
        this.gueltigBis = gueltigBis;
    }

    /**
     * Android looks up this public static field by name to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<Spritpreis> CREATOR =
                    new Parcelable.Creator<Spritpreis>() {
        public Spritpreis createFromParcel(Parcel in) {
            return new Spritpreis(in);
        }

        public Spritpreis[] newArray(int size) {
            return new Spritpreis[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(spritSorte, 0);
        dest.writeFloat(preis);
        dest.writeInt(istMtsPreis ? 0 : 1);

        dest.writeSerializable(zeitstempel);
        dest.writeSerializable(abgefragtUm);
        dest.writeSerializable(aenderungszeitpunkt);
        dest.writeSerializable(aenderungszeitpunktCt);
        dest.writeSerializable(gueltigBis);
    }

}
