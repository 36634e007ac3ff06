/*
 * Recycler row that sums up one car with its readable name, a rendered picture and one info line.
 * bind fills the three views, and composeInfoText builds the info line from total distance, engine
 * type and maximum power. addInfoText joins each non-empty piece with a slash, so missing values
 * drop out without leaving an empty slot.
 */
package cz.quatano.android.oneapp.mycar.holder.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

public class CarInfoItem extends RecyclerView.ViewHolder {

    TextView mTxtName;
    TextView mTxtInfo;
    ImageView mImgCar;

    public CarInfoItem(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.mycar_car_info_item, parent, false));
        mTxtName = itemView.findViewById(R.id.txt_name);
        mTxtInfo = itemView.findViewById(R.id.txt_info);
        mImgCar = itemView.findViewById(R.id.img_car);
    }

    public void bind(CarEntity carEntity) {
        // With a null entity nothing is set, so a recycled row keeps the texts and image it showed
        // before.
        if (carEntity != null) {
            mTxtName.setText(carEntity.getUserReadableCarName());
            mTxtInfo.setText(composeInfoText(carEntity));
            mImgCar.setImageBitmap(carEntity.getVehicleRender(mImgCar.getContext()));
        }
    }


    private Spannable composeInfoText(CarEntity carEntity) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        if (carEntity != null) {

            // Units are read from the app's add-on manager on every bind, so a change of setting
            // shows on the next bind.
            AppUnitEnum units = App.getInstance().getAddonManager().getUnits();

            if (carEntity.totalDistance != null) {
                // The distance is passed as km together with the chosen units, and element 2 of
                // the formatted result is used as the text.
                CharSequence distance = DistanceUnit.format(App.getInstance(), carEntity.totalDistance, DistanceUnit.km, units)[2];
                addInfoText(spannableStringBuilder, distance);
            }

            // A null engine text skips this piece rather than adding an empty slot.
            String engineInfo = CarProblemsUtil.createEngineText(carEntity.engineTypePrimary, carEntity.engineTypeSecondary, mTxtName.getContext());
            if (engineInfo != null) {
                addInfoText(spannableStringBuilder, new SpannedString(engineInfo));
            }

            if (carEntity.maxOutputPower != null) {
                // The power value is passed as the format argument of the kW string resource.
                String maxPower = mTxtName.getContext().getString(R.string.mycar_engine_output_power_kw, carEntity.maxOutputPower);
                addInfoText(spannableStringBuilder, maxPower);
            }
        }
        return spannableStringBuilder;
    }


    private void addInfoText(SpannableStringBuilder spannableStringBuilder, CharSequence textToAdd) {

        if (!TextUtils.isEmpty(textToAdd)) {

            // A slash is added only between pieces. With distance, engine and power present the
            // line reads distance/engine/power, with no engine it reads distance/power, and with
            // nothing present it stays empty.
            if (spannableStringBuilder.length() != 0) {
                spannableStringBuilder.append("/");
            }

            spannableStringBuilder.append(textToAdd);
        }
    }


}
