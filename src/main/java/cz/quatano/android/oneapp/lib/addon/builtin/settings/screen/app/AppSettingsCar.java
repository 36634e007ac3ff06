/*
 * Shows the settings of one car as a subclass of the general settings screen, keeping its view
 * setup, dialogs and results. onViewCreatedInternal replaces the list with a car section and a
 * delete section whose callbacks are the inherited methods. The VIN and display name travel in the
 * arguments: the VIN limits the loader's query to this car, the name titles the toolbar. Back is
 * offered to the superclass first, then pops the parent screen's child back stack.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SettingsAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.CarSectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.DeleteCarSection;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.loader.SettingCarsLoader;

import java.util.List;

/**
 * Settings of one car (fuel prices, name, delete), opened from the car list of
 * {@link AppSettingsScreen} when there are more cars. It reuses that screen's dialogs and results.
 */
public class AppSettingsCar extends AppSettingsScreen {

    private static final String ARG_VIN = "vin";
    private static final String ARG_NAME = "name";

    /**
     * Creates the page of the car
     *
     * @param car car to show
     * @return new page
     */
    public static AppSettingsCar createInstance(@NonNull CarEntity car) {
        // getArguments() is used without creating a Bundle, so one must already exist after
        // construction; the title is fixed here and does not follow a later rename.
        final AppSettingsCar screen = new AppSettingsCar();
        screen.getArguments().putString(ARG_VIN, car.vin);
        screen.getArguments().putString(ARG_NAME, car.getUserReadableCarName());
        return screen;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Turned on so the toolbar's up arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);

        if (getSupportActionBar() != null) {
            setNavigationDrawerEnabled(false, null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getArguments().getString(ARG_NAME));
        }
    }

    @Override
    protected void onViewCreatedInternal(View view, @Nullable Bundle savedInstanceState) {
        // Overrides the inherited list setup; the adapter, section fields and recycler belong to
        // the superclass, so its callbacks such as showCarSettings and deleteCar work unchanged.
        mAdapter = new SettingsAdapter(true);
        mCarSectionAdapter = new CarSectionAdapter(getContext(), this::showCarSettings, this::changeCarName, this::editFuelPrice);
        mAdapter.addSection(mCarSectionAdapter);
        mDeleteCarSection = new DeleteCarSection(this::deleteCar);
        mAdapter.addSection(mDeleteCarSection);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Loader id 1 uses this screen as callbacks, so onCreateLoader below supplies the
        // VIN-limited loader; an existing loader with that id is reused after recreation.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public Loader<List<CarEntity>> onCreateLoader(int id, Bundle args) {
        // With a VIN the loader keeps only non-deleted rows of that car; when exactly one car
        // results it also loads that car's fuel prices.
        return new SettingCarsLoader(getContext(), getArguments().getString(ARG_VIN));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == android.R.id.home ? onBackPressed() : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // An open refill dialog takes the back press first.
        if (super.onBackPressed()) {
            return true;
        }
        AddonScreen parent = getParentScreen();
        // With child back-stack entries in the parent, one is popped to leave this page; returning
        // false lets the caller handle the press.
        if (parent != null && parent.getChildFragmentManager().getBackStackEntryCount() > 0) {
            parent.getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
