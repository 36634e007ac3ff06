/*
 * Hosts the POI flow: it inflates poi_screen_main and, on first creation only, places an
 * AppMainScreen into tab_container through its child fragment manager.
 */
package cz.quatano.android.oneapp.poi.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.lib.R;

public class AppMainActivity extends AppModeAddonScreen {
    
    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }
    
    /** @see AppMainScreen */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_screen_main, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when restoring saved state, because the child fragment manager then restores the
        // existing fragment and a second copy would be stacked on it.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.tab_container, AppMainScreen.instantiate(getContext(), AppMainScreen.class.getName
                    ()));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Recorded on the back stack without a name, unlike the named MapScreen transaction in
            // AppMainScreen.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
