/*
 * Hosts the logbook's child screens in one container: on first creation it either rebuilds a
 * ride-detail back stack from the launching intent or shows the rides list, and on every resume it
 * starts a data synchronization. The detail path is taken only when the intent carries both a ride
 * and a car; otherwise the list is shown alone.
 */
package cz.quatano.android.oneapp.addon.logbook.app.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.FragmentUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.SyncLoaderHelper;
import cz.quatano.android.oneapp.lib.R;

public class StartScreen extends AppModeAddonScreen {
    /**
     * Intent extra keys; both must be present and hold non-null parcelables for the screen to open
     * straight into a ride detail.
     */
    public static final String ARG_DETAIL_RIDE = "detailRide";
    public static final String ARG_DETAIL_CAR = "detailCar";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logbook_activity_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on first creation; after recreation the child fragment manager restores its
        // own back stack, and adding fragments again would stack duplicates.
        if (savedInstanceState == null) {
            boolean isFilled = false;
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra(ARG_DETAIL_RIDE) && intent.hasExtra(ARG_DETAIL_CAR)) {
                    RideEntry ride = intent.getParcelableExtra(ARG_DETAIL_RIDE);
                    CarEntity car = intent.getParcelableExtra(ARG_DETAIL_CAR);
                    if (ride != null && car != null) {
                        // Both steps target the same container, with the rides list first and the
                        // detail on top, so going back from the detail lands on the list.
                        int[][] container = {new int[]{R.id.container_logbook}, new int[]{R.id.container_logbook}};
                        Fragment[][] fragment = {new Fragment[]{new RidesScreen()}, new Fragment[]{DetailScreen.init(ride, car)}};
                        String[][] tag = null;
                        FragmentUtils.fillFragmentBackStack(getChildFragmentManager(), container, fragment, tag, null);
                        isFilled = true;
                    }
                }
            }
            // Fallback when there is no intent, an extra is missing, or either parcelable is null.
            if (!isFilled) {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment ridesScreen = RidesScreen.instantiate(getContext(), RidesScreen.class.getName());
                transaction.replace(R.id.container_logbook, ridesScreen);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only on creation, so data is synchronized again whenever the
        // user returns to this screen.
        SyncLoaderHelper.synchronize(Application.getInstance());
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
