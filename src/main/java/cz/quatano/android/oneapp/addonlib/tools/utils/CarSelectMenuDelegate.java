package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a screen pick one of the user's cars from its options menu.
 * <p>
 * The cars that are not deleted are loaded from {@link CarEntity#CONTENT_URI}. The picked car is
 * the one chosen in the menu (kept across state saves by its VIN); until the user picks one it is
 * the car marked {@link CarEntity.Status#SELECTED}, else the first car. The menu item shows only
 * when there is more than one car to choose from, and the toolbar subtitle names the picked car.
 * The listener gets the picked car after every load and after every pick.
 */
public class CarSelectMenuDelegate implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Listener of the picked car.
     */
    public interface CarSelectChangeListener {
        void onCarSelectionChange(@Nullable CarEntity carEntity);
    }

    private static final String STATE_SELECTED_VIN = "CarSelectMenuDelegate.selectedVin";

    /**
     * Group of the car entries of the sub menu; their item id is {@link Menu#FIRST} + list index.
     */
    private static final int MENU_GROUP_CARS = 1;

    private static final int FULL_ALPHA = 255;

    private final Context mContext;
    private final LoaderManager mLoaderManager;

    private final List<CarEntity> mCars = new ArrayList<>();

    @Nullable
    private String mSelectedVin;
    @Nullable
    private CarEntity mSelectedCar;

    @Nullable
    private CarSelectChangeListener mListener;
    @Nullable
    private Menu mMenu;
    @Nullable
    private Toolbar mToolbar;

    private float mVisibilityOffset = 1f;

    /**
     * @param context            context for the loader and the texts
     * @param loaderManager      loader manager of the hosting screen
     * @param fragmentManager    fragment manager of the hosting screen (the picker is a plain menu,
     *                           which needs no fragment)
     * @param savedInstanceState state saved by {@link #saveInstanceState(Bundle)}, or null
     */
    public CarSelectMenuDelegate(@NonNull Context context, @NonNull LoaderManager loaderManager,
                                 @Nullable FragmentManager fragmentManager,
                                 @Nullable Bundle savedInstanceState) {
        mContext = context;
        mLoaderManager = loaderManager;
        if (savedInstanceState != null) {
            mSelectedVin = savedInstanceState.getString(STATE_SELECTED_VIN, null);
        }
    }

    public void setListener(@Nullable CarSelectChangeListener listener) {
        mListener = listener;
    }

    /**
     * Starts (or reconnects to) the car loader.
     */
    public void init() {
        mLoaderManager.initLoader(R.id.car_select_loader, null, this);
    }

    public void setToolbar(@NonNull Toolbar toolbar) {
        mToolbar = toolbar;
        updateToolbar();
    }

    public void setMenu(@NonNull Menu menu) {
        mMenu = menu;
        updateMenu();
    }

    public void saveInstanceState(@NonNull Bundle outState) {
        outState.putString(STATE_SELECTED_VIN, mSelectedVin);
    }

    /**
     * @param offset 1 shows the car menu item fully, 0 hides it, values between fade it
     */
    public void setVisibilityOffset(float offset) {
        mVisibilityOffset = Math.max(0f, Math.min(1f, offset));
        updateMenu();
    }

    /**
     * @return true when the item was a car of this menu (then the car is picked) or the menu
     * item itself
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getGroupId() == MENU_GROUP_CARS) {
            int index = item.getItemId() - Menu.FIRST;
            if (index >= 0 && index < mCars.size()) {
                select(mCars.get(index));
            }
            return true;
        }
        return item.getItemId() == R.id.car_select_menu_item;
    }

    @Nullable
    public CarEntity getSelectedCar() {
        return mSelectedCar;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return new CursorLoader(mContext, CarEntity.CONTENT_URI, null,
                CarEntity.COL_STATUS + " <> ?", new String[]{CarEntity.Status.DELETED.name()},
                "_id ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
        List<CarEntity> cars = new ArrayList<>();
        if (data != null && data.moveToFirst()) {
            do {
                cars.add(new CarEntity(data));
            } while (data.moveToNext());
        }
        setCars(cars);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mCars.clear();
        updateMenu();
    }

    /**
     * Takes a new car list and picks the car as the class comment says.
     */
    void setCars(@NonNull List<CarEntity> cars) {
        mCars.clear();
        mCars.addAll(cars);

        CarEntity picked = findByVin(mSelectedVin);
        if (picked == null) {
            for (CarEntity car : mCars) {
                if (car.status == CarEntity.Status.SELECTED) {
                    picked = car;
                    break;
                }
            }
        }
        if (picked == null && !mCars.isEmpty()) {
            picked = mCars.get(0);
        }
        select(picked);
    }

    private void select(@Nullable CarEntity car) {
        mSelectedCar = car;
        // Only a car the user could see stays remembered; with no car the saved choice is kept
        // for when the cars come back.
        if (car != null) {
            mSelectedVin = car.vin;
        }
        updateMenu();
        updateToolbar();
        if (mListener != null) {
            mListener.onCarSelectionChange(car);
        }
    }

    @Nullable
    private CarEntity findByVin(@Nullable String vin) {
        if (vin == null) {
            return null;
        }
        for (CarEntity car : mCars) {
            if (vin.equals(car.vin)) {
                return car;
            }
        }
        return null;
    }

    private void updateToolbar() {
        if (mToolbar != null) {
            mToolbar.setSubtitle(mSelectedCar != null ? mSelectedCar.getUserReadableCarName() : null);
        }
    }

    private void updateMenu() {
        if (mMenu == null) {
            return;
        }
        mMenu.removeItem(R.id.car_select_menu_item);
        if (mCars.size() < 2) {
            return;
        }

        SubMenu subMenu = mMenu.addSubMenu(Menu.NONE, R.id.car_select_menu_item, Menu.NONE,
                R.string.car_select_menu_title);
        for (int i = 0; i < mCars.size(); i++) {
            CarEntity car = mCars.get(i);
            MenuItem carItem = subMenu.add(MENU_GROUP_CARS, Menu.FIRST + i, i, car.getUserReadableCarName());
            carItem.setChecked(mSelectedCar != null && WhateverUtils.objEquals(car.vin, mSelectedCar.vin));
        }
        subMenu.setGroupCheckable(MENU_GROUP_CARS, true, true);

        MenuItem item = subMenu.getItem();
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_car_select_addonlib).mutate();
        icon.setAlpha(Math.round(FULL_ALPHA * mVisibilityOffset));
        item.setIcon(icon);
        item.setVisible(mVisibilityOffset > 0f);
    }
}
