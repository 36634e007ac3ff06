/*
 * Holder for one statistics row showing a title, a value and an icon taken from the model. Bind
 * copies those fields straight into the views without any formatting or visibility logic.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.StatisticRowModel;
import cz.quatano.android.oneapp.lib.R;

public class StatisticRowHolder extends BaseHolder<StatisticRowModel> {

    TextView mTxtTitle;

    TextView mTxtValue;

    ImageView mImgIcon;

    public StatisticRowHolder(View view) {
        super(view);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mTxtValue = (TextView) view.findViewById(R.id.txt_value);
        mImgIcon = (ImageView) view.findViewById(R.id.img_icon);
    }

    @Override
    public void bind(StatisticRowModel model) {
        mTxtTitle.setText(model.mTitle);
        mTxtValue.setText(model.mValue);
        mImgIcon.setImageResource(model.mImgRes);
    }


}
