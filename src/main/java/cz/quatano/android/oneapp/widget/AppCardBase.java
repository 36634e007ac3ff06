package cz.quatano.android.oneapp.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.quatano.android.oneapp.addonlib.R;

/**
 * A base class for the main app cards
 * <p>
 * This class can draw car app card with icon, badge and content from {@link #mContent} {@link FrameLayout},
 * which is to be filled in any of derived implementations.
 * This class also takes care of displaying this card in enabled or disabled state.
 */
public abstract class AppCardBase extends RelativeLayout {

    /**
     * Applied to the whole card, so icon, badge, content and chevron fade together while disabled;
     * enabling restores 1f.
     */
    private static final float DISABLED_BUTTON_ALPHA = 0.5f;
    /**
     * App icon
     */
    protected ImageView mIcon;

    /**
     * App icon badge
     */
    protected ImageView mBadge;

    /**
     * Layout containing custom content
     */
    protected FrameLayout mContent;

    /**
     * Chevron on the right
     */
    protected ImageView mChevron;


    /**
     * Grayscale any icon
     */
    protected ColorMatrixColorFilter mGreyscaleColorFilter;

    /**
     * Ctor.
     *
     * @param context Context
     */
    public AppCardBase(final Context context) {
        super(context);

        // The layout has to be inflated first: the lookups below find views by id inside it and
        // are null if the layout lacks those ids.
        inflate(getContext(), R.layout.car_app_card_base, this);

        mIcon = findViewById(R.id.icon);
        mBadge = findViewById(R.id.badge);
        mContent = findViewById(R.id.content);
        mChevron = findViewById(R.id.chevron);

        // Prepare Greyscale color filter
        final ColorMatrix ma = new ColorMatrix();
        // Saturation 0 maps every colour to its grey value; the filter is built once here and
        // reused on each disable.
        ma.setSaturation(0);
        mGreyscaleColorFilter = new ColorMatrixColorFilter(ma);
    }

    /**
     * This method overrides parent enable/disable method and appropriately
     * greyscale icon and make the whole view more transparent.
     *
     * @param enabled Is this widget enabled or disabled (renders it greyscale)
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // The parent call comes first, so isEnabled() already reports the new state.
        super.setEnabled(enabled);
        if (!enabled) {
            mIcon.setColorFilter(mGreyscaleColorFilter);
            setAlpha(DISABLED_BUTTON_ALPHA);
            // INVISIBLE keeps the chevron's space, so the card's layout does not shift between
            // enabled and disabled states.
            mChevron.setVisibility(INVISIBLE);
        } else {
            mIcon.clearColorFilter();
            setAlpha(1f);
            mChevron.setVisibility(VISIBLE);
        }
    }
}
