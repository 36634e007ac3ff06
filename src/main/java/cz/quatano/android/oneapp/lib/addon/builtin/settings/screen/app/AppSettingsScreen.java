/*
 * Builds the app-mode settings screen as one RecyclerView made of stacked sections, assembled
 * after the view exists. onViewCreated finds the list and toolbar, then onViewCreatedInternal adds
 * sections in display order, choosing a login row or a game section and an optional logout row
 * from the authorization state, and starts a loader for the user's cars. Every choice dialog is
 * opened with this fragment as its target and reports back through onActivityResult, keyed by
 * request code. Single-select lists are built from enum values in declaration order, so a picked
 * position maps straight back to an enum constant. A currency change runs through a second
 * exchange-rate dialog before anything is saved.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.game.ui.EnableGameWorkerDialog;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.adapter.CurrencySectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.LogoutActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SettingsAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.CarSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.DeleteCarSection;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.GameSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.LoginSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.MibSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.MobileDataSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.RideTypeDefaultSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.SimpleRowSection;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.UnitsSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.CarDeleteDialog;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.CurrencyExchangeRateDialog;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.EditTextDialogFragment;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.LogoutConfirmDialog;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.SingleSelectDialogFragment;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.loader.SettingCarsLoader;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.FuelPriceSignal;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.RefillFullscreenDialog;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;
import cz.quatano.android.oneapp.lib.fragment.app.login.DisclaimerTermsActivity;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.utils.cars.CarsDataHandler;

import java.util.List;

import rx.functions.Func1;

/**
 * Serves as its own loader callback for the car list, using loader id 1, and as the target
 * fragment of each dialog it opens.
 */
public class AppSettingsScreen extends AppModeAddonScreen implements LoaderManager.LoaderCallbacks<List<CarEntity>> {

    /**
     * Request codes 1 to 8 tell onActivityResult which dialog answered, so they must stay
     * distinct; the first four and the currency code share one branch that reads a selected list
     * position.
     */
    private static final int CHANGE_UNITS_REQ = 1;
    private static final int CHANGE_TEMPERATURE_REQ = 2;
    private static final int CHANGE_LOGBOOK_DEFAULT_TYPE = 3;

    private static final int CHANGE_CAR_NAME = 4;
    private static final int DELETE_CAR = 5;
    private static final int LOGOUT = 6;

    private static final int CHANGE_CURRENCY_REQ = 7;
    private static final int CHANGE_CURRENCY_AND_EXCHANGE_RATE_REQ = 8;
    /**
     * Key under which the VIN of the car being renamed is kept in this fragment's arguments,
     * because the rename dialog returns only the new text.
     */
    private static final String CHANGE_CAR_NAME_VIN = "changeCarNameVin";

    /**
     * Receives the loaded car list in onLoadFinished; it stays empty until the loader delivers.
     */
    protected CarSectionAdapter mCarSectionAdapter;
    protected RecyclerView mRecyclerView;
    protected SettingsAdapter mAdapter;
    /**
     * Holds a car only when exactly one car is loaded, otherwise null, so deletion is offered only
     * for a single car.
     */
    @Nullable
    protected DeleteCarSection mDeleteCarSection;

    /**
     * Created only for an API-authorized user; released and cleared in onDestroyView.
     */
    @Nullable
    protected GameSectionAdapter mGameSectionAdapter;


    /**
     * The same tag is used to show the refill dialog and to find it again in onBackPressed.
     */
    private static final String REFILL_DIALOG_TAG = RefillFullscreenDialog.class.getName();

    /**
     * Label arrays are built lazily and reused; index i is the label for the enum constant with
     * ordinal i.
     */
    private String[] mAllUnits;
    private String[] mAllTemperature;
    private String[] mAllLogbookType;
    private String[] mCurrencies;


    /**
     * Sets an empty Bundle so getArguments() is non-null later, when changeCarName stores the VIN
     * in it.
     */
    public AppSettingsScreen(){
        Bundle args = new Bundle();
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching; onViewCreated then looks up the recycler and toolbar inside
        // this layout.
        return inflater.inflate(R.layout.app_screen_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the game section is released here; if the user is still authorized, the next
        // onViewCreatedInternal creates a new one.
        if (mGameSectionAdapter != null){
            mGameSectionAdapter.destroy();
            mGameSectionAdapter = null;
        }
    }

    /**
     * Section order here is the row order on screen. Authorization is read twice, once to choose
     * login or game and once to decide whether a logout row is added.
     */
    protected void onViewCreatedInternal(final View view, @Nullable final Bundle savedInstanceState) {
        // adapter
        final AuthorizationManager authorizationManager = App.getInstance().getAuthorizationManager();

        mAdapter = new SettingsAdapter(true);
        if (!authorizationManager.isApiAuthorized()) {
            // The login action does something only when the host activity is a DrawerActivity; in
            // any other host the tap is ignored.
            mAdapter.addSection(new LoginSectionAdapter(getContext(), () -> {
                final FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DrawerActivity) {
                    ((DrawerActivity) activity).doLogin();
                }
            }));
        } else {
            mGameSectionAdapter = new GameSectionAdapter(getContext(), ()-> enableGame());
            mAdapter.addSection(mGameSectionAdapter);
        }
        // Method references route a tapped car, a rename and a fuel-price edit back into this
        // screen.
        mCarSectionAdapter = new CarSectionAdapter(getContext(), this::showCarSettings, this::changeCarName, this::editFuelPrice);
        mAdapter.addSection(mCarSectionAdapter);
        mAdapter.addSection(new CurrencySectionAdapter(getContext(), ()-> changeCurrency()));
        mAdapter.addSection(new UnitsSectionAdapter(getContext(), ()-> changeUnits(), ()-> changeTemperature()));
        mAdapter.addSection(new MobileDataSectionAdapter(getContext()));
        mAdapter.addSection(new MibSectionAdapter(getContext()));
        mAdapter.addSection(new RideTypeDefaultSectionAdapter(()-> changeLogbookRideType()));

        if (authorizationManager.isApiAuthorized()) {
            mAdapter.addSection(new SimpleRowSection(getString(R.string.settings_logout), ()-> logout()));
        }

        mAdapter.addSection(new SimpleRowSection(getString(R.string.settings_about), ()-> showAbout()));
        mAdapter.addSection(new SimpleRowSection(getString(R.string.setting_disclaimer), ()-> showDisclaimer()));


        // The delete section goes last and shows nothing until onLoadFinished hands it a car.
        mDeleteCarSection = new DeleteCarSection(this::deleteCar);
        mAdapter.addSection(mDeleteCarSection);

        // mRecyclerView must already be set, which onViewCreated does before calling this method.
        mRecyclerView.setAdapter(mAdapter);

        // layout
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // loader
        getLoaderManager().initLoader(1, null, this);

        // Builds the currency labels up front, so changeCurrency has a filled array when it passes
        // mCurrencies to the dialog.
        fillCurrencies();
    }




    protected boolean shouldSendScreenDisplayedEventToGoogleAnalytics() {
        return true;
    }

    /**
     * The GTM value and the screen name return the same identifier.
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_settings";
    }

    @NonNull
    protected String getScreenName(){
        return "appmode_settings";
    }

    @Override
    public Loader<List<CarEntity>> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the same car loader is used on every call.
        return new SettingCarsLoader(getContext(), null);
    }

    @Override
    public void onLoadFinished(Loader<List<CarEntity>> loader, List<CarEntity> data) {
        // Skips results that arrive before the sections exist. Example: one car loaded gives the
        // delete section that car; zero or two cars clear it to null.
        if (loader instanceof SettingCarsLoader && mCarSectionAdapter != null && mDeleteCarSection != null) {
            mCarSectionAdapter.setData(data, ((SettingCarsLoader)loader).getFuelPriceEntity());
            if (data != null && data.size() == 1) {
                mDeleteCarSection.setCarEntity(data.get(0));
            } else {
                mDeleteCarSection.setCarEntity(null);
            }
        }
    }

    /**
     * Nothing to do; the sections keep the last data they were given.
     */
    @Override
    public void onLoaderReset(Loader<List<CarEntity>> loader) {

    }

    /**
     * Navigates only when the parent is an AppSettingsContainerScreen; any other parent leaves the
     * tap without effect.
     */
    protected void showCarSettings(CarEntity item) {
        final AddonScreen parentScreen = getParentScreen();
        if (parentScreen != null && parentScreen instanceof AppSettingsContainerScreen) {
            AppSettingsCar car = AppSettingsCar.createInstance(item);
            ((AppSettingsContainerScreen) parentScreen).replaceScreen(car, AppSettingsCar.class.getName(), true);
        }
    }

    /**
     * Opens a text dialog prefilled with the car's readable name. The VIN is stored in the
     * arguments so the CHANGE_CAR_NAME branch of onActivityResult knows which car to rename.
     */
    protected void changeCarName(CarEntity item) {
        final EditTextDialogFragment fragment = new EditTextDialogFragment();

        fragment.setArguments(EditTextDialogFragment.createArguments(
                getString(R.string.settings_car_name_title),
                getString(R.string.setting_enter_car_name),
                item.getUserReadableCarName()));
        fragment.setTargetFragment(this, CHANGE_CAR_NAME);
        fragment.show(getFragmentManager(), fragment.getClass().getName());
        getArguments().putString(CHANGE_CAR_NAME_VIN, item.vin);
    }

    /**
     * One flag picks both the stored fuel price and the engine type, so the primary price is
     * always paired with the primary engine and the secondary with the secondary.
     */
    protected void editFuelPrice(@NonNull CarEntity carEntity, @NonNull FuelPriceEntity fuelPriceEntity, boolean primary) {
        final Application instance = Application.getInstance();
        final Double fuelPrice = primary ? fuelPriceEntity.userFuelPricePrimary : fuelPriceEntity.userFuelPriceSecondary;
        final EngineType engineType = primary ? carEntity.engineTypePrimary : carEntity.engineTypeSecondary;

        instance.showFullscreenDialog(RefillFullscreenDialog.class, RefillFullscreenDialog.createArgs(fuelPrice,
                FuelPriceSignal.getTankVolumeUnit(engineType), true, carEntity.vin, primary),
                REFILL_DIALOG_TAG);
    }

    /**
     * Labels follow AppUnitEnum.values() order and the current unit's ordinal is preselected; for
     * example, ordinal 1 checks the second row.
     */
    private void changeUnits() {
        if (getContext() != null) {
            if (mAllUnits == null) {
                mAllUnits = convertEnumsToStrings(AppUnitEnum.values(), (aue)-> SettingsModel.convertAppUnitToCharSequence(aue, getContext()));
            }

            int unitOrdinal = Application.getInstance().getUnits().ordinal();
            showSingleSelectDialog(getString(R.string.settings_units), mAllUnits, unitOrdinal, CHANGE_UNITS_REQ);
        }
    }

    /**
     * Same pattern as changeUnits, using AppTemperatureUnit and its own request code.
     */
    private void changeTemperature() {
        if (getContext() != null){
            if (mAllTemperature == null){
                mAllTemperature = convertEnumsToStrings(AppTemperatureUnit.values(), (atu)-> SettingsModel.convertAppTemperatureToString(atu, getContext()));
            }
            int temperatureOrdinal = Application.getInstance().getTemperatureUnits().ordinal();
            showSingleSelectDialog(getString(R.string.temperature_units), mAllTemperature, temperatureOrdinal, CHANGE_TEMPERATURE_REQ);
        }
    }

    /**
     * Same pattern, with the current default drive type read from the stored app settings.
     */
    private void changeLogbookRideType() {
        if (getContext() != null) {
            if (mAllLogbookType == null) {
                mAllLogbookType = convertEnumsToStrings(DefaultDriveType.values(), (drvType)-> SettingsModel.convertDefaultDriveTypeIntoString(drvType, getContext()));
            }
            int defaultDrvTypeOrdinal = App.getInstance().getAuthorizationManager().getAppSettings().getDefaultDriveType().ordinal();
            showSingleSelectDialog(getString(R.string.settings_drive_type_title), mAllLogbookType, defaultDrvTypeOrdinal, CHANGE_LOGBOOK_DEFAULT_TYPE);
        }
    }

    private void changeCurrency() {
        if (getContext() != null){
            // Java evaluates arguments left to right, so mCurrencies is read before
            // getCurrentCurrencyItem runs; it depends on the earlier fill in
            // onViewCreatedInternal.
            showSingleSelectDialog(getString(R.string.currency), mCurrencies, getCurrentCurrencyItem(), CHANGE_CURRENCY_REQ);
        }
    }

    /**
     * Returns the saved currency's ordinal, or 0 when none is set, so the first label is
     * preselected.
     */
    private int getCurrentCurrencyItem() {
        fillCurrencies();
        final Currency currency = App.getInstance().getAuthorizationManager().getAppSettings().getCurrency();
        if (currency != null) {
            return currency.ordinal();
        } else {
            return 0;
        }
    }

    private String convertCurrencyToString(Currency currency){
        return currency.getFullName(getContext());
    }

    /**
     * Only asks for confirmation; the actual logout starts in the LOGOUT branch of
     * onActivityResult.
     */
    private void logout() {
        final LogoutConfirmDialog fragment = new LogoutConfirmDialog();

        fragment.setTargetFragment(this, LOGOUT);
        fragment.show(getFragmentManager(), LogoutConfirmDialog.class.getName());
    }

    private void showAbout() {
        AddonScreen parentScreen = getParentScreen();
        if (parentScreen != null && parentScreen instanceof AppSettingsContainerScreen) {
            ((AppSettingsContainerScreen) parentScreen).replaceScreen(new AboutScreen(), AboutScreen.class.getName(), true);
        }
    }

    /**
     * The disclaimer opens as a separate activity, not as a screen inside the settings container.
     */
    private void showDisclaimer() {
        Intent intent = new Intent(getContext(), DisclaimerTermsActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog gets the VIN and readable name; its DELETE_CAR result is not acted on here.
     */
    protected void deleteCar(CarEntity item) {
        final DialogFragment fragment = CarDeleteDialog.makeDialog(item.vin, item.getUserReadableCarName());

        fragment.setTargetFragment(this, DELETE_CAR);
        fragment.show(getFragmentManager(), CarDeleteDialog.class.getName());
    }

    /**
     * Maps each constant to a label at the same index, keeping values() order; an enum with no
     * constants yields an empty array.
     */
    private <E extends Enum> String[] convertEnumsToStrings(E[] enums, Func1<E, String> toStringFunc){
        String[] strings = new String[enums.length];
        for (int i = 0; i < enums.length; i++){
            strings[i] = toStringFunc.call(enums[i]);
        }
        return strings;
    }

    /**
     * All single-select dialogs share one tag, the class name; the request code tells their
     * answers apart.
     */
    private void showSingleSelectDialog(String title, String[] items, int currentItem, int requestCode){
        final SingleSelectDialogFragment fragment = new SingleSelectDialogFragment();
        fragment.setArguments(SingleSelectDialogFragment.createArguments(title, items, currentItem));
        fragment.setTargetFragment(this, requestCode);
        fragment.show(getFragmentManager(), fragment.getClass().getName());
    }

    /**
     * Carries the chosen currency; the dialog's answer comes back under
     * CHANGE_CURRENCY_AND_EXCHANGE_RATE_REQ.
     */
    private void showExchangeRateDialog(Currency newCurrency) {
        final CurrencyExchangeRateDialog fragment = new CurrencyExchangeRateDialog();

        fragment.setArguments(CurrencyExchangeRateDialog.createArguments(newCurrency));
        fragment.setTargetFragment(this, CHANGE_CURRENCY_AND_EXCHANGE_RATE_REQ);
        fragment.show(getFragmentManager(), fragment.getClass().getName());
    }

    /**
     * Uses the activity's fragment manager, not this fragment's, so getActivity() must be non-null
     * when the game row is tapped.
     */
    private void enableGame(){
        new EnableGameWorkerDialog().show(getActivity().getSupportFragmentManager(), EnableGameWorkerDialog.class.getName());
    }

    @Override
    public boolean onBackPressed() {
        // Returns true exactly while a fullscreen fragment with the refill tag is found, and false
        // otherwise.
        return Application.getInstance().findFullscreenFragment(REFILL_DIALOG_TAG) != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drops results once the fragment is detached or has no context, since the branches below
        // use context-bound calls.
        if (!isAdded() || getContext() == null){
            return;
        }
        switch(requestCode){
            case CHANGE_UNITS_REQ:
            case CHANGE_TEMPERATURE_REQ:
            case CHANGE_LOGBOOK_DEFAULT_TYPE:
            case CHANGE_CURRENCY_REQ:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Defaults to -1, so a missing extra fails the >= 0 check and nothing is
                    // saved.
                    final int selectedItemPos = data.getIntExtra("selectedItemPosition", -1);
                    if (selectedItemPos >= 0) {
                        final AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
                        switch (requestCode) {
                            case CHANGE_UNITS_REQ:
                                // Positions at or beyond the enum's size are ignored rather than
                                // indexing past the array.
                                if (selectedItemPos < AppUnitEnum.values().length) {
                                    appSettings.setUnit(AppUnitEnum.values()[selectedItemPos]);
                                }
                                break;
                            case CHANGE_TEMPERATURE_REQ:
                                if (selectedItemPos < AppTemperatureUnit.values().length) {
                                    appSettings.setTemperature(AppTemperatureUnit.values()[selectedItemPos]);
                                }
                                break;
                            case CHANGE_LOGBOOK_DEFAULT_TYPE:
                                if (selectedItemPos < DefaultDriveType.values().length) {
                                    appSettings.setDefaultDriveType(DefaultDriveType.values()[selectedItemPos]);
                                }
                                break;
                            // Nothing is saved here. Only a different currency opens the
                            // exchange-rate dialog; choosing the current one does nothing.
                            case CHANGE_CURRENCY_REQ:
                                if (selectedItemPos < Currency.values().length) {
                                    Currency newCurrency = Currency.values()[selectedItemPos];
                                    if (appSettings.getCurrency() != newCurrency) {
                                        showExchangeRateDialog(newCurrency);
                                    }
                                }
                        }
                        // Refreshes every row. For a currency pick this happens before the rate is
                        // confirmed, so the rows still show the old currency.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CHANGE_CAR_NAME:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String editValue = data.getStringExtra("editValue");
                    // The VIN comes from the arguments written by changeCarName.
                    final String vin = getArguments().getString(CHANGE_CAR_NAME_VIN);

                    if (editValue != null && vin != null) {
                        // An empty name is stored as null; for example, "" becomes null while "My
                        // car" is stored as typed.
                        CarsDataHandler.setCarName(vin, TextUtils.isEmpty(editValue) ? null : editValue);
                    }
                }
                break;
            case DELETE_CAR:
                // Nothing to do
                break;
            case LOGOUT:
                if (resultCode == Activity.RESULT_OK) {
                    final Intent intent = new Intent(getContext(), LogoutActivity.class);
                    // The two flags start LogoutActivity in a fresh task and clear the existing
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                break;
            case CHANGE_CURRENCY_AND_EXCHANGE_RATE_REQ:
                if (resultCode == Activity.RESULT_OK && data != null){
                    final int newCurrency = data.getIntExtra("newCurrency", -1);
                    final double newExchRate = data.getDoubleExtra("newExchRate", 0);
                    // Both extras must be valid; the defaults -1 and 0 fail these checks, so an
                    // incomplete result changes nothing.
                    if (newCurrency >= 0 && newExchRate > 0){
                        final AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
                        // The rate is multiplied into the stored coefficient. Example: coefficient
                        // 1.0 with rate 25 gives 25; a later change at rate 0.04 gives 25 × 0.04 =
                        // 1.0.
                        final double newCoeff = newExchRate * appSettings.getCurrencyCoefficient();
                        appSettings.setCurrencyAndCoefficient(Currency.values()[newCurrency],newCoeff);

                        if (mAdapter != null){
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                // Request codes not handled here go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before onViewCreatedInternal, which sets the adapter on this view.
        mRecyclerView = view.findViewById(R.id.recycler);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);

        // Enables the navigation drawer for this screen, passing the settings container class.
        setNavigationDrawerEnabled(true, AppSettingsContainerScreen.class);

        onViewCreatedInternal(view, savedInstanceState);
    }

    /**
     * Builds the labels only once and needs a context, because getFullName is called with
     * getContext().
     */
    private void fillCurrencies(){
        if (mCurrencies == null){
            mCurrencies = convertEnumsToStrings(Currency.values(), (currency)-> convertCurrencyToString(currency));
        }
    }
}
