/*
 * Binds one record row: title, value, optional unit, icon, optional date and an update marker, and
 * wires a tap that opens a detail screen. The divider is controlled separately through
 * setupVisibilityOfDivider, so the caller decides per position whether it shows.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.model.RecordRowModel;
import cz.quatano.android.oneapp.addon.drive.util.Utils;
import cz.quatano.android.oneapp.addon.logbook.app.screen.StartScreen;
import cz.quatano.android.oneapp.lib.R;

public class RecordRowHolder extends BaseHolder<RecordRowModel> {

    TextView mTxtTitle;

    TextView mTxtValue;

    TextView mTxtUnits;

    TextView mTxtDate;

    TextView mTxtUpdate;

    ImageView mImgIcon;

    View mDivider;

    View mClickContainer;

    public RecordRowHolder(View view) {
        super(view);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mTxtValue = (TextView) view.findViewById(R.id.txt_value);
        mTxtUnits = (TextView) view.findViewById(R.id.txt_units);
        mTxtDate = (TextView) view.findViewById(R.id.txt_date);
        mTxtUpdate = (TextView) view.findViewById(R.id.txt_update);
        mImgIcon = (ImageView) view.findViewById(R.id.img_icon);
        mDivider = view.findViewById(R.id.view_divider);
        mClickContainer = view.findViewById(R.id.item_click_container);
    }

    @Override
    public void bind(RecordRowModel model) {
        mTxtTitle.setText(model.mTitle);
        mTxtValue.setText(model.getValue());
        mTxtUnits.setText(model.mUnit);
        // Units are hidden when null or empty, so the value is not followed by a blank gap.
        mTxtUnits.setVisibility(model.mUnit != null && model.mUnit.length() > 0 ? View.VISIBLE : View.GONE);
        mImgIcon.setImageResource(model.mResourceID);

        // Date.
        mTxtDate.setVisibility(View.VISIBLE);
        if (model.mDate != null) {
            mTxtDate.setText(Utils.convertDateIntoDateAndMonthFormat(model.mDate));
        } else {
            mTxtDate.setVisibility(View.GONE);
        }

        // The update marker appears only for records not yet marked as seen.
        if (model.mIsSeen) {
            mTxtUpdate.setVisibility(View.GONE);
        } else {
            mTxtUpdate.setVisibility(View.VISIBLE);
        }

        // The lambda captures this model, so a tap opens the ride and car of the row as it was
        // last bound.
        mClickContainer.setOnClickListener(view -> {
            Application app = Application.getInstance();

            // The intent action is the StartScreen class name, with the ride and car under
            // detailRide and detailCar; the application instance starts it.
            Intent intent = new Intent(StartScreen.class.getName());
            intent.putExtra("detailRide", model.mRide);
            intent.putExtra("detailCar", model.mCar);

            app.startScreen(intent);
        });
    }

    public void setupVisibilityOfDivider(boolean show) {
        if (show) {
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
        }
    }

}
