package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.LiquidUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.OilWarning;

/**
 * <p>
 * #pragma pack(1)
 * typedef struct _oil_lvl_data
 * {
 * #0x00 - ok
 * #0x01 - cant be evaluated
 * #0x02 - monitoring system currently available
 * uint8_t    bmlOilLevel;
 * <br>bitfield
 * <br>bit 6-7   engine oil quantity [%]:
 * <br>00: low
 * <br>01: 25%
 * <br>10: 50%
 * <br>11: 100% or sensor output corresponding to the 80% to 100% amounts [empty line]
 * <br>bit 4-5   additional information engine oil quantity:
 * <br>00: no additional information
 * <br>01: 25% or sensor output corresponding to the 20% to 30% amounts
 * <br>10: 50% or sensor output corresponding to the 40% to 60% amounts
 * <br>11: 75% or sensor output corresponding to the 70% to 80% amounts [empty line]
 * <p>
 * uint8_t    enOilWarnings;
 * <br>bit 0   status of engine oil warning:
 * <br>0: no warning
 * <br>1: warning
 * <br>bit 1   refill reminder:
 * <br>0: no refill reminder
 * <br>1: current amount oil at the low end of the range
 * <br>bit 2   engine oil amount in critical range:
 * <br>0: within the admissible range
 * <br>1: outside the admissible range
 * <br>bit 3   status of engine oil analysis system (laboratory)
 * <br>0: no fault
 * <br>1: fault
 * <br>bit 4   status of engine oil analysis system (quality filled oil):
 * <br>0: no fault in quality filled oil
 * <br>1: fault in quality filled oil
 * <br>bit 5 - 7   bit5, bit6 and bit 7 have been reserved for future functions of oil quality sensor. This means if only bit5 and bit6 are set, no oil quality information or fault is provided.
 * <br>May only be used in MY information groups.
 * <p>
 * uint8_t    ui8Reserved;
 * <p>
 * uint16_t   ui16OilQty;
 * <br>registry oil quantity (depending on the physical unit ):
 * <br>if the unit liter is filled, the dto. unit eigth of a liter is in the information group,
 * <br>if the unit LGT ( Luxemburg-gallon ) is filled, the dto. unit fluid ounces is in the information group.
 * <br>bit 0 - 11: oil quantity in the range 0… 4095 1/8 liter --> 0 ... 511.875 liters
 * <br>0… 4095 fluid ounces --> 0... 128 liters
 * <br>bit 12 - 15: used unit for quantity:
 * <br>0x01: 1/8 liters, value will be divided by 128 to get value in liters
 * <br>0x02: fluid ounces, value will be divided by 128 to get value in liters
 * <p>
 * } #STR_OIL_LVL_DATA
 */
public class OilLevel extends DataObject {

    /**
     * These fields are assigned only in the constructor, and this class has no setters.
     */
    private double mLevel;
    private double mRefillVolume;
    private LiquidUnit mRefillVolumeUnit;
    private boolean mShowBargraph;
    private boolean mSystemAvailable;
    private OilWarning mWarnings;

    /**
     * Takes values that are already decoded; none of the bit unpacking above happens here. By that
     * layout, a raw quantity of 16 in 1/8-liter units is 2 liters, and the 12-bit maximum of 4095
     * is 511.875 liters.
     */
    public OilLevel(double level, double refillsVolume, LiquidUnit units, boolean showBargraph, boolean systemAvailable, OilWarning warnings) {
        mLevel = level;
        mRefillVolume = refillsVolume;
        mRefillVolumeUnit = units;
        mShowBargraph = showBargraph;
        mSystemAvailable = systemAvailable;
        mWarnings = warnings;
    }

    public double getLevel() {
        return mLevel;
    }

    public double getRefillVolume() {
        return mRefillVolume;
    }

    public LiquidUnit getRefillVolumeUnit() {
        return mRefillVolumeUnit;
    }

    public boolean isShowBargraph() {
        return mShowBargraph;
    }

    public boolean isSystemAvailable() {
        return mSystemAvailable;
    }

    public OilWarning getWarnings() {
        return mWarnings;
    }


    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        OilLevel object = (OilLevel) data;
        // Level, refill volume, availability, bargraph flag and warnings must match exactly in
        // both modes. Warnings are compared with !=, by reference. Non-strict mode adds a
        // LiquidUnit.compare check on top, so it can only reject more pairs, never fewer. That
        // check receives each object's refill volume paired with its refill volume unit.
        return !(object.getRefillVolume() != getRefillVolume()
                 || object.getLevel() != getLevel() || object.isSystemAvailable() != isSystemAvailable()
                 || object.isShowBargraph() != isShowBargraph() || object.getWarnings() != getWarnings()
                 || (!strict && !LiquidUnit.compare(getRefillVolume(), getRefillVolumeUnit(), object.getRefillVolume(), object.getRefillVolumeUnit())))
                ;
    }
}
