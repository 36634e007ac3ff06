/*
 * Collects the mandatory currency, measurement unit and temperature unit before login finishes,
 * editing the AppSettings passed in the arguments or a fresh one. onViewCreated fills missing
 * values from defaults and builds a SettingsAdapter with a units section, plus a currency section
 * when needed. Each row opens a SingleSelectDialogFragment, and its choice comes back through
 * onActivityResult as an index into the enum's values. The set button saves directly, or after a
 * ConfirmDialog when the currency section was shown. Saving marks the first run and hands the
 * settings to the nearest MandatorySettingsListener.
 */
package cz.quatano.android.oneapp.lib.fragment.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.tools.utils.ViewUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.CurrencySectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SettingsAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.UnitsSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.SingleSelectDialogFragment;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;

import rx.functions.Func1;

@SuppressWarnings("ConstantConditions")
public class MandatorySettingsFragment extends BaseLoginFlowFragment implements View.OnClickListener {

    /**
     * Arguments key for the AppSettings parcel that onCreate reads back.
     */
    private static final String ARG_SETTINGS = "settings";

    /**
     * Request codes passed to setTargetFragment, so onActivityResult knows which setting a dialog
     * result belongs to.
     */
    private static final int CHANGE_UNITS_REQ = 1;
    private static final int CHANGE_TEMPERATURE_REQ = 2;
    private static final int CHANGE_CURRENCY_REQ = 3;

    private RecyclerView mRecyclerView;

    private SettingsAdapter mSettingsAdapter;

    private AppSettings mSettings;

    /**
     * Defaults used for any setting still null in mSettings: EUR, metric and Celsius.
     */
    private MandatorySettingsModel mMandatorySetingsModel = new MandatorySettingsModel();

    /**
     * Display labels for each enum, built lazily in values() order, so an array index equals the
     * enum ordinal.
     */
    private String[] mCurrencies;
    private String[] mUnits;
    private String[] mTemperatures;

    public MandatorySettingsFragment() {
    }

    public static MandatorySettingsFragment getInstance(AppSettings settings) {
        MandatorySettingsFragment fragment = new MandatorySettingsFragment();
        fragment.getArguments().putParcelable(ARG_SETTINGS, settings);
        return fragment;
    }

    /**
     * Maps each temperature unit to its label and gives null for any other constant. The unit must
     * not be null, because switching on null throws NullPointerException.
     */
    @Nullable
    public static String convertAppTemperatureToString(AppTemperatureUnit appTemperatureUnit, Context context) {
        switch (appTemperatureUnit) {
            case CELSIUS:
                return context.getString(R.string.settings_celsius);
            case FAHRENHEIT:
                return context.getString(R.string.settings_fahrenheit);
        }

        return null;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_mandatory_settings, container, false);

        View viewButton = view.findViewById(R.id.btn_set);
        viewButton.setOnClickListener(this);

        Context context = getContext();
        ViewUtils.setStatusBarMargin(context, view.findViewById(R.id.base_layout));

        return view;
    }

    /**
     * Returns the ordinal of the stored currency, or of the default when none is stored; this
     * ordinal doubles as the selected index in mCurrencies. The first call also builds
     * mCurrencies. The unit and temperature methods below work the same way.
     */
    private int getCurrentCurrencyItem() {

        if (mCurrencies == null) {
            mCurrencies = convertEnumsToStrings(Currency.values(), this::convertCurrencyToString);
        }

        if (mSettings.getCurrency() != null) {
            return mSettings.getCurrency().ordinal();
        } else {
            return mMandatorySetingsModel.currency.ordinal();
        }
    }

    private int getCurrentUnitItem() {
        if (mUnits == null) {
            mUnits = convertEnumsToStrings(AppUnitEnum.values(), appUnitEnum -> SettingsModel.convertAppUnitToCharSequence(appUnitEnum, getContext()));
        }

        if (mSettings.getUnit() != null) {
            return mSettings.getUnit().ordinal();
        } else {
            return mMandatorySetingsModel.appUnitEnum.ordinal();
        }

    }

    private int getCurrentTemperatureItem() {
        if (mTemperatures == null) {
            mTemperatures = convertEnumsToStrings(AppTemperatureUnit.values(), appTemperatureUnit -> convertAppTemperatureToString(appTemperatureUnit, getContext()));
        }

        if (mSettings.getTemperature() != null) {
            return mSettings.getTemperature().ordinal();
        } else {
            return mMandatorySetingsModel.appTemperatureUnits.ordinal();
        }
    }

    /**
     * Arguments are evaluated left to right, so mCurrencies is read before getCurrentCurrencyItem
     * could build it. This row is only reachable after onViewCreated has already called
     * getCurrentCurrencyItem, so the array is filled by then.
     */
    private void changeCurrency() {
        if (getContext() != null) {
            showSingleSelectDialog(getString(R.string.currency), mCurrencies, getCurrentCurrencyItem(), CHANGE_CURRENCY_REQ);
        }
    }

    private void changeUnits() {
        if (getContext() != null) {
            showSingleSelectDialog(getString(R.string.settings_units), mUnits, getCurrentUnitItem(), CHANGE_UNITS_REQ);
        }
    }

    private void changeTemperature() {
        if (getContext() != null) {
            showSingleSelectDialog(getString(R.string.temperature_units), mTemperatures, getCurrentTemperatureItem(), CHANGE_TEMPERATURE_REQ);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results that arrive while the fragment is not added are dropped without touching
        // mSettings.
        if (!isAdded() || getContext() == null) {
            return;
        }

        switch (requestCode) {
            case CHANGE_CURRENCY_REQ:
            case CHANGE_TEMPERATURE_REQ:
            case CHANGE_UNITS_REQ:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // The dialog reports the chosen row under selectedItemPosition; the -1 default
                    // marks a missing value and is ignored below.
                    int selectedItemPosition = data.getIntExtra("selectedItemPosition", -1);

                    // Example: picking the second currency row returns 1, which sets
                    // Currency.values()[1], the constant whose label was at mCurrencies[1].
                    // Indices at or past the enum's length are ignored.
                    if (selectedItemPosition >= 0) {

                        switch (requestCode) {
                            case CHANGE_UNITS_REQ:

                                if (selectedItemPosition < AppUnitEnum.values().length) {
                                    mSettings.setUnit(AppUnitEnum.values()[selectedItemPosition]);
                                }

                                break;
                            case CHANGE_TEMPERATURE_REQ:
                                if (selectedItemPosition < AppTemperatureUnit.values().length) {
                                    mSettings.setTemperature(AppTemperatureUnit.values()[selectedItemPosition]);
                                }
                                break;
                            case CHANGE_CURRENCY_REQ:
                                if (selectedItemPosition < Currency.values().length) {
                                    mSettings.setCurrency(Currency.values()[selectedItemPosition]);
                                }
                                break;
                        }

                        // Redraws the rows so the new choice shows; the adapter is null while the
                        // view is destroyed.
                        if (mSettingsAdapter != null) {
                            mSettingsAdapter.notifyDataSetChanged();
                        }

                    }

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without the settings argument starts from an empty AppSettings.
        if (getArguments().containsKey(ARG_SETTINGS)) {
            mSettings = getArguments().getParcelable(ARG_SETTINGS);
        } else {
            mSettings = new AppSettings();
        }

    }

    private void showSingleSelectDialog(String title, String[] items, int currentItem, int request) {
        SingleSelectDialogFragment singleSelectDialogFragment = new SingleSelectDialogFragment();
        // The target fragment and request code route the dialog's result back to onActivityResult
        // here.
        singleSelectDialogFragment.setArguments(SingleSelectDialogFragment.createArguments(title, items, currentItem));
        singleSelectDialogFragment.setTargetFragment(this, request);
        singleSelectDialogFragment.show(getFragmentManager(), singleSelectDialogFragment.getClass().getName());
    }

    /**
     * Applies func1 to each constant in order, which keeps the index-to-ordinal match that
     * onActivityResult relies on.
     */
    private <E extends Enum> String[] convertEnumsToStrings(E[] enumValues, Func1<E, String> func1) {
        String[] strings = new String[enumValues.length];
        for (int i = 0; i < enumValues.length; i++) {
            strings[i] = func1.call(enumValues[i]);
        }
        return strings;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mActionBar != null) {
            mActionBar.setTitle(R.string.mandatory_settings);
            mActionBar.setSubtitle(null);
        }

        mSettingsAdapter = new SettingsAdapter(true);

        // The currency section is shown when no currency is stored or getFirstTimeRun() is zero or
        // less. In that case the current or default currency is written back, and mCurrencies gets
        // filled; onClick later uses a filled mCurrencies as the sign that this section was shown.
        if (mSettings.getCurrency() == null || mSettings.getFirstTimeRun() <= 0) {
            mSettings.setCurrency(Currency.values()[getCurrentCurrencyItem()]);

            mSettingsAdapter.addSection(new CurrencySectionAdapter(getContext(), this::changeCurrency));
        }

        // Unit and temperature are always shown and always filled, keeping any stored value and
        // otherwise falling back to metric and Celsius.
        mSettings.setUnit((AppUnitEnum.values()[getCurrentUnitItem()]));
        mSettings.setTemperature(AppTemperatureUnit.values()[getCurrentTemperatureItem()]);

        mSettingsAdapter.addSection(new UnitsSectionAdapter(getContext(), this::changeUnits, this::changeTemperature));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setAdapter(mSettingsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSettingsAdapter = null;
        mRecyclerView = null;
    }

    private void notifyListener(AppSettings settings) {
        MandatorySettingsListener listener = getListener(MandatorySettingsListener.class);
        if (listener != null) {
            listener.onSettingsSet(settings);
        }
    }

    @Override
    public void onClick(View v) {
        // When the currency section was added, the chosen currency is confirmed in a dialog first;
        // otherwise the settings are saved straight away.
        if (mCurrencies != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTargetFragment(this, CHANGE_UNITS_REQ);
            dialog.show(getFragmentManager(), ConfirmDialog.class.getName());
        } else {
            checkSaveAndFinish();
        }
    }

    private void checkSaveAndFinish() {
        // Nothing is saved while any of the three values is missing, so the button then has no
        // visible effect.
        if (mSettings.getCurrency() == null || mSettings.getUnit() == null || mSettings.getTemperature() == null) {
            return;
        }

        // Sets the coefficient to 1.0 and calls setFirstTimeRun before the listener receives this
        // same mSettings instance.
        mSettings.setCurrencyCoefficient(1.0);
        mSettings.setFirstTimeRun();
        notifyListener(mSettings);
    }

    private String convertCurrencyToString(Currency currency) {
        return currency.getFullName(getContext());
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_initial_setup";
    }

    private class MandatorySettingsModel {
        public Currency currency = Currency.EUR;
        public AppUnitEnum appUnitEnum = AppUnitEnum.METRIC;
        public AppTemperatureUnit appTemperatureUnits = AppTemperatureUnit.CELSIUS;
    }

    /**
     * Dialog used to confirm the selected currency.
     */
    public static class ConfirmDialog extends DialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Needs a MandatorySettingsFragment target whose settings hold a currency. The title
            // names that currency's full name, and the positive button runs checkSaveAndFinish on
            // the target.
            MandatorySettingsFragment mandatorySettingsFragment = null;
            if (getTargetFragment() != null) {

                if (getTargetFragment() instanceof MandatorySettingsFragment) {
                    mandatorySettingsFragment = (MandatorySettingsFragment) getTargetFragment();
                }
            }

            Currency currency = null;

            if (mandatorySettingsFragment != null) {
                currency = mandatorySettingsFragment.mSettings.getCurrency();
            }

            if (currency != null) {
                MandatorySettingsFragment finalDateTimeFragmentTarget = mandatorySettingsFragment;
                return new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.confirm_currency_title, getString(currency.fullName)))
                        .setMessage(R.string.currency_setup_warning)
                        .setPositiveButton(R.string.set, (dialogInterface, i) -> finalDateTimeFragmentTarget.checkSaveAndFinish()).create();
            } else {
                // Without a currency there is nothing to confirm, so the dialog dismisses itself.
                dismiss();
            }

            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Receives the completed settings from checkSaveAndFinish.
     */
    public interface MandatorySettingsListener extends FlowListener {
        void onSettingsSet(@Nullable AppSettings settings);
    }
}
