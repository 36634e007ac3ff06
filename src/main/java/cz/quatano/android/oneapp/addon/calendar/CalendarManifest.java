/*
 * Manifest of the calendar add-on that builds CalApp, reports a fixed add-on id, declares one
 * car-mode screen whose card is a CalendarAppCard, and lists no extra components.
 */
package cz.quatano.android.oneapp.addon.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.calendar.car.screen.AgendaScreen;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.lib.R;

public class CalendarManifest extends AddonManifest {

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        return new CalApp(context, helper, this);
    }

    @Override
    public String getAddonId() {
        return "cz.quatano.oneapp.addon.CALENDAR";
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // One agenda screen launched with ACTION_MAIN; its card factory ignores the inflater and
        // builds a CalendarAppCard from the parent view's context.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(AgendaScreen.class, R.string.calendar_addon_name, R.drawable.ic_calendar_addon, false,
                        false, new String[]{Intent.ACTION_MAIN}, 31, (layoutInflater, vg) -> new CalendarAppCard(vg.getContext())),
        };
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        return new ComponentName[0];
    }
}
