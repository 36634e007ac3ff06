/*
 * Describes a car mode screen. Besides the shared class, label, icon and actions, it carries two
 * flags, an order weight, and an optional factory that builds the screen's card view from an
 * inflater and a container. Every field is fixed at construction, and only the inherited badge
 * value can change afterwards.
 */
package cz.quatano.android.oneapp.addonlib.manifest.screen;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.widget.AppCardBase;

/**
 * {@link CarModeAddonScreen} info class wrapper
 */
public final class CarModeScreenInfo extends ScreenInfo<CarModeAddonScreen> {

    private final boolean mMibOnly;
    private final boolean mEditOnly;
    private final int mOrderWeight;
    private final CardFactory mCardViewFactory;

    public CarModeScreenInfo(@NonNull Class<? extends CarModeAddonScreen> screenClass, @Nullable @StringRes Integer label,
                             @DrawableRes @Nullable Integer icon, boolean mibOnly, boolean editOnly, @Nullable String[] screenActions,
                             @Nullable Integer orderWeight, @Nullable CardFactory cardViewFactory) {
        super(screenClass, label, icon, screenActions);
        this.mMibOnly = mibOnly;
        this.mEditOnly = editOnly;
        // A null weight falls back to Integer.MAX_VALUE, the same rule AppModeScreenInfo applies,
        // and an explicit weight is kept exactly as given.
        this.mOrderWeight = orderWeight != null ? orderWeight : Integer.MAX_VALUE;
        this.mCardViewFactory = cardViewFactory;
    }

    public boolean isMibOnly() {
        return mMibOnly;
    }

    public boolean isEditOnly() {
        return mEditOnly;
    }

    /**
     * Null when no factory was passed to the constructor.
     */
    @Nullable
    public CardFactory getCardViewFactory() {
        return mCardViewFactory;
    }

    public int getOrderWeight() {
        return mOrderWeight;
    }

    /**
     * Builds the card view for this screen and returns an AppCardBase made with the given inflater
     * and container.
     */
    public interface CardFactory {

        /**
         * Create the card view
         *
         * @param inflater  a {@link LayoutInflater}
         * @param container a {@link ViewGroup}
         * @return a {@link AppCardBase}
         */
        AppCardBase createCardView(LayoutInflater inflater, ViewGroup container);
    }
}
