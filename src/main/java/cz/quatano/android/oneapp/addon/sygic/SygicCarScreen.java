/*
 * Car-mode screen that only launches something and then leaves. On each resume it opens Sygic if
 * installed, else its Play Store page through a market URI, else through a web URL, and then
 * presses back. It defines no tabs, no content container and no GTM value.
 */
package cz.quatano.android.oneapp.addon.sygic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.util.List;

public class SygicCarScreen extends CarModeAddonScreen {

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            PackageManager pm = getContext().getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(SygicApp.SYGIC_PACKAGE);
                // Each fallback is started only if some activity can handle it, so startActivity
                // never gets an intent that cannot be resolved. If all three fail, nothing is
                // launched.
                if (intent != null && MiscUtils.isActivityIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SygicApp.SYGIC_PACKAGE));
                    if (MiscUtils.isActivityIntentAvailable(getContext(), intent)) {
                        startActivity(intent);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SygicApp.SYGIC_PACKAGE));
                        if (MiscUtils.isActivityIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        // Runs even when nothing was launched, so the screen always closes on resume while an
        // activity is attached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        return null;
    }

    @Override
    public int getTabContentContainerResId() {
        return 0;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }
}
