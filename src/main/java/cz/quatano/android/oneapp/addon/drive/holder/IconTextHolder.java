/*
 * Row holder that inflates its own icon-and-text layout. It is filled through the three-argument
 * bind rather than the generic one, which does nothing.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class IconTextHolder extends BaseHolder {

    private ImageView mIcon;

    private TextView mText;

    private View mClickView;

    public IconTextHolder(ViewGroup vg) {
        // Inflates against the parent to get layout params without attaching, since RecyclerView
        // adds the view itself.
        super(LayoutInflater.from(vg.getContext()).inflate(R.layout.drive_item_icon_text, vg, false));

        mIcon = itemView.findViewById(R.id.icon);
        mText = itemView.findViewById(R.id.text);
        mClickView = itemView.findViewById(R.id.click);
    }

    @Override
    public void bind(Object model) {
        // Empty override
    }

    public void bind(@DrawableRes int icon, String text, Runnable runnable) {
        mIcon.setImageResource(icon);
        mText.setText(text);
        if (runnable != null) {
            mClickView.setOnClickListener(v -> runnable.run());
        } else {
            // Clearing the listener keeps a recycled row from running the previous row's action.
            mClickView.setOnClickListener(null);
        }
    }

}
