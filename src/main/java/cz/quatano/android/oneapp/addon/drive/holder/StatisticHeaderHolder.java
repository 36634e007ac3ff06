/*
 * Holder for a section header in the statistics list; bind copies the model's title into its
 * single text view.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.view.View;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.StatisticHeaderModel;
import cz.quatano.android.oneapp.lib.R;

public class StatisticHeaderHolder extends BaseHolder<StatisticHeaderModel> {

    TextView mTxtHeader;

    public StatisticHeaderHolder(View view) {
        super(view);
        mTxtHeader = (TextView) view.findViewById(R.id.txt_header);
    }

    @Override
    public void bind(StatisticHeaderModel model) {
        mTxtHeader.setText(model.mTitle);
    }

}
