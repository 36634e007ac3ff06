/*
 * Ride item that pairs a left and a right telemetry entry for side-by-side display. Each nested
 * RideTelemetry holds an icon and a title as resource ids, styled value and unit texts, an
 * optional color for its telemetry point, and a click listener.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.view.View;

public class RideTelemetryDouble extends RideItem {

    public RideTelemetry mLeftTelemetry;
    public RideTelemetry mRightTelemetry;

    public RideTelemetryDouble(RideTelemetry leftTelemetry, RideTelemetry rightTelemetry) {
        mLeftTelemetry = leftTelemetry;
        mRightTelemetry = rightTelemetry;
    }

    public static class RideTelemetry {

        @DrawableRes
        public int mIcon;
        @StringRes
        public int mTitle;
        public Spanned mValue;
        public Spanned mUnit;
        /**
         * Boxed so that null can mean that no point color is given.
         */
        @Nullable
        public Integer mTelemetryPointColor;
        public View.OnClickListener mOnClick;

        public RideTelemetry(@DrawableRes int icon, @StringRes int title, Spanned value, Spanned unit, @Nullable Integer telemetryPointColor, View.OnClickListener onClick) {
            mIcon = icon;
            mTitle = title;
            mValue = value;
            mUnit = unit;
            mTelemetryPointColor = telemetryPointColor;
            mOnClick = onClick;
        }
    }

}
