/*
 * Builds a card on AppCardBase with the inherited badge hidden, the given drawable as its icon,
 * and a one-line text layout holding the title inflated into the content area.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.AppCardBase;

/**
 * Reusable app card view with a single line of text.
 */
public class AppCardView extends AppCardBase {

    public AppCardView(Context context, String title, Drawable drawable){
        super(context);
        mBadge.setVisibility(GONE);
        mIcon.setImageDrawable(drawable);
        // Inflating into mContent attaches the text layout there, so the next findViewById can
        // find R.id.text.
        inflate(getContext(), R.layout.car_app_card_content_single_line, mContent);
        ((TextView) findViewById(R.id.text)).setText(title);
    }

}
