package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.lib.R;

/**
 * Outer settings screen of the app mode. Its child fragment manager hosts AppSettingsScreen and
 * the pages opened from it (car detail, about), which go back by popping this screen's back stack.
 */
public class AppSettingsContainerScreen extends AppModeAddonScreen {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_screen_settings_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a restore the child fragment manager brings its screens back itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.activity_container, new AppSettingsScreen(), AppSettingsScreen.class.getName())
                    .commit();
        }
    }

    /**
     * Shows the screen in place of the current one
     *
     * @param screen         screen to show
     * @param tag            tag and back stack name of the transaction
     * @param addToBackStack true when back should return to the current screen
     */
    public void replaceScreen(@NonNull AddonScreen screen, @Nullable String tag, boolean addToBackStack) {
        if (isTransactionSave()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                    .replace(R.id.activity_container, screen, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }
}
