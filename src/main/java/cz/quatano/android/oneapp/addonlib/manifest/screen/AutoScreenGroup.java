package cz.quatano.android.oneapp.addonlib.manifest.screen;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouping of multiple {@link AutoScreenInfo} screens. When the group has no label or icon of its own, the label or icon of the
 * first launcher screen (a screen handling {@link Intent#ACTION_MAIN}) that defines one is used.
 */
public class AutoScreenGroup {

    /**
     * Android Auto screens.
     */
    private final AutoScreenInfo[] mScreenInfo;
    /**
     * Label for the Group; when null, the label of the first launcher screen that has one is used.
     */
    private final Integer mLabel;
    /**
     * Icon for the Group; when null, the icon of the first launcher screen that has one is used.
     */
    private final Integer mIcon;
    /**
     * Screens of the group that handle {@link Intent#ACTION_MAIN}
     */
    private final AutoScreenInfo[] mLaunchers;

    /**
     * The screen array is kept as passed. It may be empty; then there are no launchers, and label
     * and icon are null unless given here.
     */
    public AutoScreenGroup(Integer label, Integer icon, @NonNull  AutoScreenInfo... screenInfo) {
        mScreenInfo = screenInfo;
        mLabel = label;
        mIcon = icon;

        List<AutoScreenInfo> list = new ArrayList<>();
        // Elements must be non-null. A screen with null actions is never a launcher.
        for (AutoScreenInfo info : screenInfo) {
            if (info.getScreenActions() != null) {
                for (String action : info.getScreenActions()) {
                    // Each action must be non-null, since equals is called on it.
                    if (action.equals(Intent.ACTION_MAIN)) {
                        // No break here: a screen that lists ACTION_MAIN twice is added twice.
                        list.add(info);
                    }
                }
            }
        }

        // Launchers keep the order of the constructor arguments, and that order decides whose
        // label or icon is used as the fallback.
        mLaunchers = list.toArray(new AutoScreenInfo[list.size()]);
    }

    @NonNull
    public AutoScreenInfo[] getScreenInfo() {
        return mScreenInfo;
    }

    @Nullable
    @StringRes
    public Integer getLabel() {
        if (mLabel != null) {
            return mLabel;
        } else {
            // Takes the first launcher with a label. Non-launcher screens are never consulted.
            for (AutoScreenInfo info : mLaunchers) {
                if (info.getLabel() != null) {
                    return info.getLabel();
                }
            }
        }

        return null;
    }

    @DrawableRes
    @Nullable
    public Integer getIcon() {
        if (mIcon != null) {
            return mIcon;
        } else {
            // Same fallback as getLabel: the first launcher that has an icon.
            for (AutoScreenInfo info : mLaunchers) {
                if (info.getIcon() != null) {
                    return info.getIcon();
                }
            }
        }
        return null;
    }

    @NonNull
    public AutoScreenInfo[] getLaunchers() {
        return mLaunchers;
    }
}
