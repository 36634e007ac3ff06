/*
 * Binds a row with a main and a secondary line of text. Both lines are copied from a TwoTextItem
 * model onto text views looked up once when the holder is created.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.TwoTextItem;
import cz.quatano.android.oneapp.lib.R;

public class TwoTextViewHolder extends BaseHolder<TwoTextItem> {

    private TextView mMainText;
    private TextView mSecondaryText;

    public TwoTextViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_two_text, parent, false));

        mMainText = (TextView) itemView.findViewById(R.id.txt_main);
        mSecondaryText = (TextView) itemView.findViewById(R.id.txt_secondary);
    }

    @Override
    public void bind(TwoTextItem model) {
        // Each bind overwrites both lines, so a reused holder shows nothing from its previous
        // item. Each text is passed straight to setText without any check.
        mMainText.setText(model.mMainText);
        mSecondaryText.setText(model.mSecondaryText);
    }
}
