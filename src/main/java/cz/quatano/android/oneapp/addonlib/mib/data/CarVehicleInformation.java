/*
 * Pairs a double of sticker bits with a type string, both immutable, and compares instances on
 * both.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class CarVehicleInformation extends DataObject {

    private final double mStickerBits;
    private final String mType;

    public CarVehicleInformation(double stickerBits, String type) {
        mStickerBits = stickerBits;
        mType = type;
    }

    public double getStickerBits() {
        return mStickerBits;
    }

    public String getType() {
        return mType;
    }

    /**
     * Sticker bits use exact ==, and the type uses null-safe TextUtils.equals, so two instances
     * with null types and equal bits are equal; shallowOnly is ignored.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean shallowOnly) {
        CarVehicleInformation other = (CarVehicleInformation)object;
        return other.getStickerBits() == mStickerBits && TextUtils.equals(other.getType(), mType);
    }
}
