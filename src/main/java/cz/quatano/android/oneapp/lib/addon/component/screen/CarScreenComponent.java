/*
 * Car-mode screen component that exposes the flags and order weight from CarModeScreenInfo and
 * builds the card view that hosts the screen inside a given container.
 */
package cz.quatano.android.oneapp.lib.addon.component.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.lib.ui.AppCardView;
import cz.quatano.android.oneapp.widget.AppCardBase;

public class CarScreenComponent extends ScreenComponent<CarModeAddonScreen, CarModeScreenInfo> {

    public CarScreenComponent(final CarModeScreenInfo info) {
        super(info);
    }

    public boolean isMibOnly() {
        return mInfo.isMibOnly();
    }

    public boolean isEditOnly() {
        return mInfo.isEditOnly();
    }

    /**
     * The parent is emptied first, so the returned card is its only child. The info's factory is
     * used when present; otherwise a default AppCardView is built from the screen label and icon.
     */
    public AppCardBase createAppCardView(final ViewGroup parent) {
        // Clean up old instance
        parent.removeAllViews();

        CarModeScreenInfo.CardFactory cardViewFactory = mInfo.getCardViewFactory();
        Context context = parent.getContext();

        AppCardBase card;
        if (cardViewFactory != null) {
            card = cardViewFactory.createCardView(LayoutInflater.from(context), parent);
        } else {
            card = new AppCardView(parent.getContext(), getScreenLabel(context), getScreenIcon(context));
        }

        // A factory may have attached the card already, for example when inflating into the
        // parent; Android throws if a view that already has a parent is added again.
        if (card.getParent() == null) {
            parent.addView(card, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }

        return card;
    }

    public int getOrderWeight() {
        return mInfo.getOrderWeight();
    }

}
