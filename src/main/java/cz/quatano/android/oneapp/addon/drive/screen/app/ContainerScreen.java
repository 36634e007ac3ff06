/*
 * Screen that inflates a container layout and, on its first creation only, adds MainScreen into it
 * as a child fragment with no animations.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.lib.R;

public class ContainerScreen extends AppModeAddonScreen {

    // ui

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_activity_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When state is being restored, the child fragment manager brings back the MainScreen
        // added earlier. Adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.activity_container, MainScreen.instantiate(getContext(), MainScreen.class.getName()));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Zero resource ids mean no custom animation is played for any of the four transition
            // cases.
            ft.setCustomAnimations(0, 0, 0, 0);
            ft.commit();
        }
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        // This screen supplies no value here.
        return null;
    }
}
