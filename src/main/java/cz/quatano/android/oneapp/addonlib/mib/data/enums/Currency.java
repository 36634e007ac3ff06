/*
 * Describes display currencies, each with string resources for its name, code and symbol, a number
 * pattern, and a flag for whether the symbol comes before the number. format scales a price by a
 * coefficient through convertToValueWithCoefficient, then returns the number, the symbol, and the
 * two joined in the currency's order, all parsed as HTML. convertToValueWithoutCoefficient undoes
 * that scaling. getFullName joins the code and name resources.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;

import cz.quatano.android.oneapp.addonlib.R;

import java.util.Locale;

public enum Currency {

    /**
     * The pattern sets the decimal places per currency: "%,.0f" rounds to whole units (for example
     * ALL, CZK and HUF) and "%,.2f" keeps two places; symbolFirst affects only the combined
     * string.
     */
    ALL(R.string.currency_all_name, R.string.currency_all_shortcut, R.string.currency_all_symbols, "%,.0f", false),
    AZN(R.string.currency_azn_name, R.string.currency_azn_shortcut, R.string.currency_azn_symbols, "%,.0f", true),
    BYR(R.string.currency_byr_name, R.string.currency_byr_shortcut, R.string.currency_byr_symbols, "%,.0f", true),
    BAM(R.string.currency_bam_name, R.string.currency_bam_shortcut, R.string.currency_bam_symbols, "%,.2f", false),
    BGN(R.string.currency_bgn_name, R.string.currency_bgn_shortcut, R.string.currency_bgn_symbols, "%,.2f", false),
    HRK(R.string.currency_hrk_name, R.string.currency_hrk_shortcut, R.string.currency_hrk_symbols, "%,.2f", false),
    CZK(R.string.currency_czk_name, R.string.currency_czk_shortcut, R.string.currency_czk_symbols, "%,.0f", false),
    DKK(R.string.currency_dkk_name, R.string.currency_dkk_shortcut, R.string.currency_dkk_symbols, "%,.2f", false),
    GEL(R.string.currency_gel_name, R.string.currency_gel_shortcut, R.string.currency_gel_symbols, "%,.2f", true),
    HUF(R.string.currency_huf_name, R.string.currency_huf_shortcut, R.string.currency_huf_symbols, "%,.0f", false),
    ISK(R.string.currency_isk_name, R.string.currency_isk_shortcut, R.string.currency_isk_symbols, "%,.0f", false),
    CHF(R.string.currency_chf_name, R.string.currency_chf_shortcut, R.string.currency_chf_symbols, "%,.2f", false),
    MKD(R.string.currency_mkd_name, R.string.currency_mkd_shortcut, R.string.currency_mkd_symbols, "%,.0f", false),
    MDL(R.string.currency_mdl_name, R.string.currency_mdl_shortcut, R.string.currency_mdl_symbols, "%,.2f", false),
    NOK(R.string.currency_nok_name, R.string.currency_nok_shortcut, R.string.currency_nok_symbols, "%,.0f", false),
    PLN(R.string.currency_pln_name, R.string.currency_pln_shortcut, R.string.currency_pln_symbols, "%,.2f", false),
    RON(R.string.currency_ron_name, R.string.currency_ron_shortcut, R.string.currency_ron_symbols, "%,.2f", false),
    RUB(R.string.currency_rub_name, R.string.currency_rub_shortcut, R.string.currency_rub_symbols, "%,.2f", true),
    RSD(R.string.currency_rsd_name, R.string.currency_rsd_shortcut, R.string.currency_rsd_symbols, "%,.0f", false),
    SEK(R.string.currency_sek_name, R.string.currency_sek_shortcut, R.string.currency_sek_symbols, "%,.2f", false),
    TRY(R.string.currency_try_name, R.string.currency_try_shortcut, R.string.currency_try_symbols, "%,.2f", true),
    UAH(R.string.currency_uah_name, R.string.currency_uah_shortcut, R.string.currency_uah_symbols, "%,.2f", true),
    GBP(R.string.currency_gbp_name, R.string.currency_gbp_shortcut, R.string.currency_gbp_symbols, "%,.2f", true),
    EUR(R.string.currency_eur_name, R.string.currency_eur_shortcut, R.string.currency_eur_symbols, "%,.2f", true),
    USD(R.string.currency_usd_name, R.string.currency_usd_shortcut, R.string.currency_usd_symbols, "%,.2f", true);

    /**
     * Identity factor: passing it to format or to either coefficient helper leaves the value
     * unchanged.
     */
    public static final double DEFAULT_CURRENCY_COEFFICIENT = 1.0;

    /**
     * Joins the code and the name with a spaced dash between them.
     */
    private static final String TO_STRING_FORMAT = "%s - %s";
    /**
     * Joins the symbol and the number with a single space, in the order that symbolFirst picks.
     */
    private static final String VALUE_SYMBOL_FORMAT = "%s %s";

    /**
     * The three resource ids are resolved through the Context given at each call, not stored as
     * text.
     */
    @StringRes
    public final int fullName;

    @StringRes
    public final int shortcut;

    @StringRes
    public final int symbol;

    /**
     * Number pattern; grouping separators and the decimal mark depend on the locale.
     */
    public final String valueFormat;

    /**
     * When true, the combined string is the symbol then the number; otherwise the number then the
     * symbol.
     */
    public final boolean symbolFirst;

    Currency(@StringRes int fullName, @StringRes int shortcut, @StringRes int symbol, String valueFormat, boolean symbolFirst) {
        this.fullName = fullName;
        this.shortcut = shortcut;
        this.symbol = symbol;
        this.valueFormat = valueFormat;
        this.symbolFirst = symbolFirst;
    }

    /**
     * Returns string in "EUR - Euro" format.
     * String resources is loaded from string file from library
     */
    public String getFullName(Context context) {
        // Code first, then full name, joined by TO_STRING_FORMAT.
        return String.format(TO_STRING_FORMAT, context.getString(shortcut), context.getString(fullName));
    }

    /**
     * Formats the value and currency sign to a user-readable string.
     *
     *
     * @param context     required to load resources
     * @param priceValue  numerical value to format
     * @param coefficient coefficient between two currencies
     * @return array of formatted Spanned objects - value, currency, value + currency
     */
    public Spanned[] format(Context context, double priceValue, double coefficient) {
        // The symbol text is loaded once and used both on its own and in the combined string.
        String symbols = context.getString(symbol);
        // The coefficient is applied before any formatting, so all three outputs show the
        // converted amount; for example, 100 with coefficient 25 becomes 2500.
        priceValue = convertToValueWithCoefficient(priceValue, coefficient);
        // Example with CZK and 1234.5: the number formats as "1,235" in an English locale, and
        // because symbolFirst is false the combined text is the number, a space, then the symbol;
        // EUR would put its symbol first.
        return new Spanned[]{Html.fromHtml(String.format(Locale.getDefault(), valueFormat, priceValue)),
                Html.fromHtml(symbols),
                Html.fromHtml(String.format(Locale.getDefault(), VALUE_SYMBOL_FORMAT,
                        symbolFirst ? symbols : String.format(valueFormat, priceValue),
                        symbolFirst ? String.format(valueFormat, priceValue) : symbols))};
    }

    /**
     * Computes the target value with a coefficient.
     *
     * @param originalValue originalValue
     * @param coefficient coefficient between two currencies
     * @return original value multiplied by the coefficient
     */
    public static double convertToValueWithCoefficient(double originalValue, double coefficient) {
        // Plain multiplication; a coefficient of 0 gives 0 for any finite price.
        return originalValue * coefficient;
    }

    /**
     * Computes the original value from computed value with a coefficient.
     *
     * @param computedValue computedValue
     * @param coefficient coefficient between two currencies
     * @return computed value divided by the coefficient
     */
    public static double convertToValueWithoutCoefficient(double computedValue, double coefficient) {
        // Inverse of convertToValueWithCoefficient: 2500 with coefficient 25 gives back 100.
        // Because this is double division, a zero coefficient gives Infinity, or NaN when the
        // value is also zero.
        return computedValue / coefficient;
    }

}
