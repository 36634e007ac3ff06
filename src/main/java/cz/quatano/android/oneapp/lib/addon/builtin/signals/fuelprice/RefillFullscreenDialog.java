/*
 * Full-screen dialog with a numeric keypad for entering a fuel price per tank-volume unit.
 * Arguments built by createArgs are read in onCreate to choose the display unit, starting text,
 * settings-mode flag, VIN and tank. onViewCreated fills the title and unit labels and routes every
 * button to onClick. onClick rewrites the price text in mValue; the apply button parses that text,
 * converts it back from the user's unit in callCallback and passes it to the signals fuel-price
 * object for the primary or secondary tank, then dismisses through SignalsApplication. Outside
 * settings mode a pause also dismisses the dialog.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeAppUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.SignalsApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;

import timber.log.Timber;

public class RefillFullscreenDialog extends AddonFullscreenDialog implements View.OnClickListener {

    private static final String       ARGS_FIRST_TANK        = "mFirstTank";
    private static final String       ARGS_VIN_CODE          = "mVinCode";
    /**
     * Fallback text, also produced by backspacing the last character or stepping to zero or below.
     */
    private static final String       DEFAULT_VALUE          = "0";
    private static final String       ARG_LAST_PRICE         = "lastPrice";
    private static final String       ARG_TANK_VOLUME_UNIT   = "tankVolumeUnit";
    private static final String       ARG_SETTINGS_MODE      = "settingsMode";
    private static final String       SIS_VALUE              = "value";
    /**
     * Amounts added or removed by the step buttons, applied to the displayed number.
     */
    private static final double       ONE                    = 1.0;
    private static final double       TENTH                  = 0.1;
    /**
     * Limit compared with the parsed value after each edit; an edit above it is discarded and the
     * text before it stays.
     */
    private static final double       MAX_VALUE              = 999.99;

    /**
     * Unit the user sees, derived in onCreate from the car's tank unit and the app setting; drives
     * the labels and the conversion back in callCallback.
     */
    private TankVolumeAppUnit tankVolumeAppUnit;

    private TextView mPrice;
    private TextView mTitle;
    private TextView mUnit;
    private boolean mIsInSettingsMode;


    /**
     * Formats prices with exactly two decimals in the default locale and is the first parser tried
     * in parseDoubleValue.
     */
    private DecimalFormat mFormat         = new DecimalFormat("0.00");
    /**
     * Decimal separator of the default locale, added by the decimal-point button and used when
     * trimming decimals.
     */
    private String        mDecimalPoint   = String.valueOf(mFormat.getDecimalFormatSymbols().getDecimalSeparator());

    /**
     * Displayed price as text, so unfinished input like "7." is preserved between clicks.
     */
    private String  mValue;
    private String  mVinCode        = null;
    /**
     * Null unless the firstTank argument was supplied; callCallback treats null differently from
     * false.
     */
    private Boolean mFirstTank      = null;


    /**
     * Tracking value depends on the application mode: APP gets its own value and every other mode
     * the car value.
     */
    @Nullable
    @Override
    protected String getGtmValue() {

        // Tracking value for this screen.
        ApplicationMode applicationMode = Application.getInstance().getApplicationMode();
        if (applicationMode == ApplicationMode.APP) {
            return "appmode_fuel_price";
        } else {
            return "carmode_fuel_price";
        }
    }


    /**
     * Assembles the Bundle read in onCreate; nullable values are put only when present so
     * containsKey can detect them, and the tank unit goes in by enum name for valueOf.
     */
    public static Bundle createArgs(@Nullable final Double lastPrice, @NonNull final TankVolumeUnit tankVolumeUnit, final boolean settingsMode, @Nullable  final String vinCode,  @Nullable final Boolean  firstTank) {

        Bundle args = new Bundle();

        if (lastPrice != null) {
            args.putDouble(ARG_LAST_PRICE, lastPrice);
        }

        args.putString(ARG_TANK_VOLUME_UNIT, tankVolumeUnit.name());
        args.putBoolean(ARG_SETTINGS_MODE, settingsMode);
        if (firstTank != null) {
            args.putBoolean(ARGS_FIRST_TANK, firstTank);
        }
        if (vinCode != null) {
            args.putString(ARGS_VIN_CODE, vinCode);
        }
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup group, @Nullable final Bundle savedInstanceState) {
        // APP mode gets its own layout; every other mode uses the car layout.
        if (Application.getInstance().getApplicationMode() == ApplicationMode.APP) {
            return inflater.inflate(R.layout.addon_signals_fuelprice_app_fullscreendialog_refill, group, false);
        }
        return inflater.inflate(R.layout.addon_signals_fuelprice_car_fullscreendialog_refill, group, false);
    }



    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Kept as unknown when the argument is missing or its name does not match an enum
        // constant, since valueOf then throws.
        TankVolumeUnit savedTankVolumeUnit = TankVolumeUnit.unknown;
        try {
            savedTankVolumeUnit = TankVolumeUnit.valueOf(getArguments().getString(ARG_TANK_VOLUME_UNIT));
        } catch (Exception e) {
            //nothing
        }

        AppUnitEnum appUnit = App.getInstance().getAuthorizationManager().getAppSettings().getUnit();
        tankVolumeAppUnit = TankVolumeAppUnit.getTankVolumeAppUnit(savedTankVolumeUnit,appUnit);


        // Get the value from the state
        if (savedInstanceState != null && savedInstanceState.containsKey(SIS_VALUE)) {

            mValue = savedInstanceState.getString(SIS_VALUE);

        // if not contains value, calculate from last price
        } else if (getArguments().containsKey(ARG_LAST_PRICE)) {

            // Remains 0 when the conversion fails, which leads to DEFAULT_VALUE below.
            double lastPrice = 0;
            try {
                lastPrice = TankVolumeAppUnit.convertFuelPriceToUserReadable(getArguments().getDouble(ARG_LAST_PRICE), savedTankVolumeUnit,appUnit);
            } catch (Exception e) {
                Timber.e(e,"refillFullScreenDialog");
            }
            if (lastPrice != 0) {
                // The price in the user's volume unit is passed through the currency coefficient
                // and shown with two decimals, e.g. a result of 2 becomes "2.00" in a locale using
                // '.'.
                double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();
                mValue = mFormat.format(Currency.convertToValueWithCoefficient(lastPrice,currencyCoefficient));
            } else {
                mValue = DEFAULT_VALUE;
            }

        // No last price, the screen will show default value.
        } else {

            mValue = DEFAULT_VALUE;

        }

        if (getArguments() != null) {
            // Absent key reads as false, so the dialog then behaves as a refill prompt.
            mIsInSettingsMode = getArguments().getBoolean(ARG_SETTINGS_MODE);

            if (getArguments().containsKey(ARGS_FIRST_TANK)) {
                mFirstTank = getArguments().getBoolean(ARGS_FIRST_TANK);
            }
            if (getArguments().containsKey(ARGS_VIN_CODE)) {
                mVinCode = getArguments().getString(ARGS_VIN_CODE);
            }
        }
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mTitle = view.findViewById(R.id.title);

        // Configure the texts in UI.
        if (mIsInSettingsMode) {
            // Settings mode asks for a new price; a detected refill shows a title containing the
            // volume unit's HTML symbols.
            mTitle.setText(Html.fromHtml(getString(R.string.refill_enter_new_price)));
        } else {
            mTitle.setText(Html.fromHtml(getString(R.string.refill_detected,tankVolumeAppUnit.symbolsHtml)));
        }

        mPrice = view.findViewById(R.id.txt_price);
        mUnit = view.findViewById(R.id.txt_unit);

        // configure the price unit according to current user settings (for Currency and Metric system in application settings)
        String currency = "";
        AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        // With no settings the currency symbol is empty and the label becomes "/" plus the unit
        // symbol.
        if (appSettings != null) {
           currency = getString(appSettings.getCurrency().symbol);
        }
        mUnit.setText(Html.fromHtml(String.format("%s/%s",currency,tankVolumeAppUnit.symbolsHtml)));

        // Buttons listeners.
        view.findViewById(R.id.btn_one).setOnClickListener(this);
        view.findViewById(R.id.btn_two).setOnClickListener(this);
        view.findViewById(R.id.btn_three).setOnClickListener(this);
        view.findViewById(R.id.btn_four).setOnClickListener(this);
        view.findViewById(R.id.btn_five).setOnClickListener(this);
        view.findViewById(R.id.btn_six).setOnClickListener(this);
        view.findViewById(R.id.btn_seven).setOnClickListener(this);
        view.findViewById(R.id.btn_eight).setOnClickListener(this);
        view.findViewById(R.id.btn_nine).setOnClickListener(this);
        view.findViewById(R.id.btn_zero).setOnClickListener(this);
        view.findViewById(R.id.btn_decimal_point).setOnClickListener(this);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        view.findViewById(R.id.btn_remove_tenth).setOnClickListener(this);
        view.findViewById(R.id.btn_add_tenth).setOnClickListener(this);
        view.findViewById(R.id.btn_remove_one).setOnClickListener(this);
        view.findViewById(R.id.btn_add_one).setOnClickListener(this);
        // Apply button; onClick checks it before any keypad handling.
        view.findViewById(R.id.button).setOnClickListener(this);

        // Show the price
        mPrice.setText(mValue);
    }


    @Override
    public void onPause() {
        super.onPause();
        // When not in settings mode, any pause closes the dialog and the entered price is not
        // applied.
        if (!mIsInSettingsMode) {
            dismiss(SignalsApplication.getInstance());
        }
    }

    @Override
    public void onClick(final View v) {

        // Apply button
        if (v.getId() == R.id.button) {
            // Submits the parsed and converted price and closes; returning skips the text editing
            // below.
            callCallback(parseDoubleValue(mValue));
            dismiss(SignalsApplication.getInstance());
            return;
        }

        // Current value processing
        String price = mValue;

        // Button clicks
        if (v.getId() == R.id.btn_one) {
            price += "1";
        } else if (v.getId() == R.id.btn_two) {
            price += "2";
        } else if (v.getId() == R.id.btn_three) {
            price += "3";
        } else if (v.getId() == R.id.btn_four) {
            price += "4";
        } else if (v.getId() == R.id.btn_five) {
            price += "5";
        } else if (v.getId() == R.id.btn_six) {
            price += "6";
        } else if (v.getId() == R.id.btn_seven) {
            price += "7";
        } else if (v.getId() == R.id.btn_eight) {
            price += "8";
        } else if (v.getId() == R.id.btn_nine) {
            price += "9";
        } else if (v.getId() == R.id.btn_zero) {
            price += "0";
        } else if (v.getId() == R.id.btn_decimal_point) {
            // A second separator press leaves the text unchanged.
            if (!price.contains(mDecimalPoint)) {
                price += mDecimalPoint;
            }
        } else if (v.getId() == R.id.btn_backspace) {
            // Deletes one character but keeps the text non-empty: "45" becomes "4" and "4" becomes
            // "0".
            if (price.length() > 1) {
                price = price.substring(0, price.length() - 1);
            } else {
                price = DEFAULT_VALUE;
            }
        } else {
            // Step buttons operate on the number: parseDoubleValue strips the currency
            // coefficient, this call puts it back, the step is applied and the text is
            // reformatted, e.g. "2" plus one gives "3.00", and 0.05 minus a tenth is negative so
            // the text becomes "0".
            double temp = Currency.convertToValueWithCoefficient(parseDoubleValue(price), App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient());
            if (v.getId() == R.id.btn_remove_tenth) {
                temp -= TENTH;
            } else if (v.getId() == R.id.btn_add_tenth) {
                temp += TENTH;
            } else if (v.getId() == R.id.btn_remove_one) {
                temp -= ONE;
            } else if (v.getId() == R.id.btn_add_one) {
                temp += ONE;
            }
            if (temp <= 0) {
                price = DEFAULT_VALUE;
            } else {
                price = mFormat.format(temp);
            }
        }

        // Removes one leading zero, e.g. "0" followed by 7 gives "07" and then "7"; "0." does not
        // match and stays.
        if (price.matches("^0[0-9]+")) {
            price = price.substring(1);
        }

        // Limits the text to two decimals, e.g. "2.345" becomes "2.34", cutting after the locale
        // separator.
        if (price.matches("[0-9]+(,|\\.)[0-9]{3,}")) {
            price = price.substring(0, price.indexOf(mDecimalPoint) + 3);
        }

        // An edit whose parsed value is above MAX_VALUE is thrown away and the earlier text stays,
        // e.g. "999" stays "999" if adding a digit would parse above the limit.
        mValue = parseDoubleValue(price) > MAX_VALUE ? mValue : price;

        // Show the result
        mPrice.setText(mValue);
    }


    /**
     * Converts the entered price back from the display unit; on an exception the unconverted
     * number is used. The secondary-tank recompute is called only when mFirstTank is exactly
     * FALSE, otherwise the primary one.
     */
    private void callCallback(double price) {

        try {
            price = TankVolumeAppUnit.convertFuelPriceFromUserReadable(price, tankVolumeAppUnit);
        } catch (Exception e) {
            Timber.e(e,"RefillFullScreen");
        }

        // A missing firstTank argument is treated as the primary tank.
        if (!Boolean.FALSE.equals(mFirstTank))
            SignalsApplication.getInstance().getFuelPrice().recomputeFuelPricePrimary(mVinCode, price);
        else
            SignalsApplication.getInstance().getFuelPrice().recomputeFuelPriceSecondary(mVinCode, price);
    }

    /**
     * Turns price text into a number without the currency coefficient. mFormat.parse reads the
     * leading number, so "5." gives 5; only when that fails are spaces removed and commas changed
     * to dots for Double.parseDouble, and if this also fails the error is logged and 0 returned.
     */
    private double parseDoubleValue(final String pValue) {

        double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();

        double price;
        try {
            price = mFormat.parse(pValue).doubleValue();
            return Currency.convertToValueWithoutCoefficient(price,currencyCoefficient);
        } catch (ParseException e) {
            String value = pValue.replaceAll(" ", "");
            try {
                price = Double.parseDouble(value.replace(",", "."));
                return Currency.convertToValueWithoutCoefficient(price,currencyCoefficient);
            } catch (NumberFormatException e1) {
                StringWriter errors = new StringWriter();
                e1.printStackTrace(new PrintWriter(errors));
                Timber.e(e, "Could not parse double value - %s", errors.toString());
            }
        }
        return 0d;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
