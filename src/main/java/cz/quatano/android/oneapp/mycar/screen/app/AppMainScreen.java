/*
 * Keeps track of the selected car and its reported problems for the app-mode screens nested inside
 * it. The menu delegate, with this screen as its listener, reports each selection. The screen
 * stores that car, restarts a loader keyed by the car's VIN, and passes the car and later the
 * loaded problem list to every registered listener. Child fragments find this screen through
 * getAppMainScreen by walking up their parents. They register as listeners and read getSelectedCar
 * and getVehicleStateEntities to catch up on events sent before they registered. On a fresh start
 * it adds the view-pager screen into its container.
 */
package cz.quatano.android.oneapp.mycar.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CarSelectMenuDelegate;
import cz.quatano.android.oneapp.addonlib.tools.utils.SyncLoaderHelper;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.loader.CarVehicleProblemsCallback;
import cz.quatano.android.oneapp.mycar.loader.GetContextI;

import java.util.HashSet;
import java.util.List;

public class AppMainScreen extends AppModeAddonScreen implements
        GetContextI, CarSelectMenuDelegate.CarSelectChangeListener {


    private CarSelectMenuDelegate mCarSelectMenuDelegate;
    private CarEntity mSelectedCar;
    private HashSet<OnCarChangeListener> mListeners;
    /**
     * Last problem list delivered by the loader. It stays null until the first delivery.
     */
    private List<CarVehicleStateEntity> mVehicleStateEntities;

    /**
     * The stored list is updated before listeners are told, so a listener that calls
     * getVehicleStateEntities during the callback already sees the new list.
     */
    CarVehicleProblemsCallback mCarVehicleProblemsCallback = new CarVehicleProblemsCallback(this, carVehicleStateEntities -> {
        mVehicleStateEntities = carVehicleStateEntities;
        notifyCarErrorsChangeListeners(carVehicleStateEntities);
    });

    @Nullable
    public static AppMainScreen getAppMainScreen(Fragment screen) {

        if (screen == null) {
            return null;
        }

        if (screen instanceof AppMainScreen) {
            return (AppMainScreen) screen;
        }

        return getAppMainScreen(screen.getParentFragment());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved bundle goes to the delegate so it can restore what saveInstanceState wrote
        // into it.
        mCarSelectMenuDelegate = new CarSelectMenuDelegate(Application.getInstance(), getLoaderManager(), getFragmentManager(), savedInstanceState);
        // The set only exists after onCreate, so listeners can only be added or removed from then
        // on.
        mListeners = new HashSet<>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a restore the child fragment manager re-creates the pager screen itself, so adding it
        // again here would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.activity_container, new AppViewPagerScreen());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }

        // Without this flag onCreateOptionsMenu is not called and the delegate never receives the
        // menu.
        setHasOptionsMenu(true);

        // The listener is attached before init, so a selection the delegate reports while
        // initialising reaches onCarSelectionChange.
        mCarSelectMenuDelegate.setListener(this);
        mCarSelectMenuDelegate.init();
    }

    @Override
    public void onResume() {
        super.onResume();

        SyncLoaderHelper.synchronize(Application.getInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the delegate's state into the bundle that onCreate later hands back to it.
        mCarSelectMenuDelegate.saveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycar_app_main_screen, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        mCarSelectMenuDelegate.setMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate gets the first chance at each item. Only items it does not consume reach
        // the superclass.
        if (mCarSelectMenuDelegate.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Guards calls that arrive before onCreate has built the delegate, or calls that carry no
        // toolbar.
        if (mCarSelectMenuDelegate != null && toolbar != null) {
            mCarSelectMenuDelegate.setToolbar(toolbar);
        }
    }

    /**
     * For a non-null car, restartLoader replaces any running problems loader with one for the new
     * VIN. For a null car no loader is restarted and the stored problem list is left as it was.
     */
    private void notifyCarChangeListeners(CarEntity carEntity) {
        if (carEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putString(CarVehicleProblemsCallback.BUNDLE_VIN_CODE, carEntity.vin);

            getLoaderManager().restartLoader(R.id.mycar_car_detail_loader, bundle, mCarVehicleProblemsCallback);
        }
        // Listeners get the car right away. The problems for that car arrive later through
        // mCarVehicleProblemsCallback.
        for (OnCarChangeListener listener : mListeners) {
            listener.onCarChanged(carEntity);
        }
    }

    private void notifyCarErrorsChangeListeners(List<CarVehicleStateEntity> vehicleStateEntities) {
        for (OnCarChangeListener listener : mListeners) {
            listener.onCarProblemsChanged(vehicleStateEntities);
        }
    }

    @Override
    public void onCarSelectionChange(@Nullable CarEntity carEntity) {
        // The car is stored before notifying, so a listener that calls getSelectedCar sees the new
        // car.
        mSelectedCar = carEntity;
        notifyCarChangeListeners(carEntity);
    }

    public void addOnCarChangeListener (OnCarChangeListener listener){
        // Because this is a HashSet, registering the same listener twice keeps one entry, and it
        // is notified once.
        mListeners.add(listener);
    }

    public void removeCarChangeListener(OnCarChangeListener listener){
        mListeners.remove(listener);
    }

    /**
     * Interface for car change listeners
     */
    public interface OnCarChangeListener {
        /**
         * Receives null when no car is selected.
         */
        void onCarChanged(@Nullable CarEntity selectedCar);

        /**
         * Receives null when no problem list has been loaded yet.
         */
        void onCarProblemsChanged(@Nullable List<CarVehicleStateEntity> selectedCarProblems);
    }

    @Nullable
    public CarEntity getSelectedCar() {
        return mSelectedCar;
    }

    @Nullable
    public List<CarVehicleStateEntity> getVehicleStateEntities() {
        return mVehicleStateEntities;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
