/*
 * Flattens the auto-screen groups of a manifest into one array of screen infos for the base class
 * to register, and while doing so records the groups that have launchers as a menu hierarchy. The
 * hierarchy list is filled as a side effect of getScreenInfos, and unregister removes a manifest's
 * groups from it before delegating to the base class.
 */
package cz.quatano.android.oneapp.lib.addon.manager.screen;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.lib.addon.component.screen.AutoScreenComponent;

import java.util.ArrayList;
import java.util.Collections;

public class AutoScreenManager extends ScreenManager<AutoScreenInfo, AutoScreenComponent> {

    private final ArrayList<AutoScreenGroup> mMenuHierarchy = new ArrayList<>();

    @Override
    protected AutoScreenInfo[] getScreenInfos(@NonNull final AddonManifest manifest) {
        // Stays null when the manifest has no auto-screen groups, which the base class treats as
        // nothing to register.
        AutoScreenInfo[] array = null;
        final AutoScreenGroup[] groups = manifest.getAutoScreens();
        if (groups != null) {
            final ArrayList<AutoScreenInfo> list = new ArrayList<>();
            for (final AutoScreenGroup group : groups) {
                if (group != null) {
                    // Screens of every non-null group are appended in manifest order, whether or
                    // not the group has launchers.
                    Collections.addAll(list, group.getScreenInfo());
                    // A group with an empty launcher array still contributes its screens but is
                    // left out of the menu hierarchy.
                    if (group.getLaunchers().length > 0) {
                        mMenuHierarchy.add(group);
                    }
                }
            }
            final int listSize = list.size();
            array = list.toArray(new AutoScreenInfo[listSize]);
        }
        return array;
    }

    @Override
    protected AutoScreenComponent makeComponent(final AutoScreenInfo info) {
        return new AutoScreenComponent(info);
    }

    @Override
    public boolean unregister(@NonNull final AddonManifest manifest) {
        final AutoScreenGroup[] groups = manifest.getAutoScreens();
        if (groups != null) {
            for (final AutoScreenGroup group : groups) {
                if (group != null) {
                    // ArrayList.remove matches by equals and drops only the first equal entry for
                    // each group.
                    mMenuHierarchy.remove(group);
                }
            }
        }

        return super.unregister(manifest);
    }

    public AutoScreenGroup[] getMenuHierarchy() {
        // A new array is built on each call, so changing it does not alter the stored list.
        return mMenuHierarchy.toArray(new AutoScreenGroup[mMenuHierarchy.size()]);
    }
}
