/*
 * Shows a date as a sticky header, reusing the month graph row with its value text hidden. The
 * colors and typefaces for both states are resolved once in the constructor, so bind only swaps
 * prepared values.
 */
package cz.quatano.android.oneapp.addon.logbook.app.holder;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;

import java.util.Date;

public class DayStickyHeaderHolder extends cz.quatano.android.oneapp.addon.drive.holder.BaseHolder<Date> {

    private final TextView mDate;

    private final int mColorInactive;
    private final int mColorActive;

    private final Typeface mFontInactive;
    private final Typeface mFontActive;

    public DayStickyHeaderHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_app_item_graph_month, parent, false));
        mDate = (TextView) itemView.findViewById(R.id.txt_date);
        // The reused layout has a value field that this header never fills, so it is removed from
        // the layout.
        itemView.findViewById(R.id.txt_value).setVisibility(View.GONE);

        mColorActive = ContextCompat.getColor(parent.getContext(), R.color.white);
        mColorInactive = ContextCompat.getColor(parent.getContext(), R.color.body);
        mFontActive = Fonts.getTypeface(parent.getContext(), Fonts.BOLD(parent.getContext()));
        mFontInactive = Fonts.getTypeface(parent.getContext(), Fonts.MEDIUM(parent.getContext()));
    }

    /**
     * Bind value to this holder
     *
     * @param adapterItem a {@link Date} value this calendar is pointing to
     * @param isSelected  {@code true} if this item represents currently selected {@link Date}
     */
    public void bind(Date adapterItem, boolean isSelected) {
        mDate.setText(FormatUtils.formatPastDate(itemView.getContext(), adapterItem));
        // A selected date is drawn in white with the bold font, and any other date in the body
        // color with the medium font.
        mDate.setTextColor(isSelected ? mColorActive : mColorInactive);
        mDate.setTypeface(isSelected ? mFontActive : mFontInactive);
    }

    @Override
    public void bind(Date adapterItem) {
        // Binding through the base class always shows the unselected style.
        bind(adapterItem, false);
    }
}
