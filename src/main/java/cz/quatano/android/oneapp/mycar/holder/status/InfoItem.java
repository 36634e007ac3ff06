/*
 * Recycler row that shows one labelled car value with an icon; bind copies the icon resource,
 * title, value and click listener from a CarInfoItemModel into the inflated views.
 */
package cz.quatano.android.oneapp.mycar.holder.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarInfoItemModel;

public class InfoItem extends RecyclerView.ViewHolder {

    ImageView mIcon;
    TextView mTitle;
    TextView mValue;

    public InfoItem(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.mycar_info_item, parent, false));
        mIcon = itemView.findViewById(R.id.img_icon);
        mTitle = itemView.findViewById(R.id.txt_title);
        mValue = itemView.findViewById(R.id.txt_value);
    }

    public void bind(CarInfoItemModel model) {
        mIcon.setImageResource(model.mIcon);
        mTitle.setText(model.mTitle);
        mValue.setText(model.mValue);
        // The listener is set again on every bind, so a recycled row takes the current model's
        // listener, and a null listener removes the old one.
        itemView.setOnClickListener(model.mOnClickListener);
    }
}
