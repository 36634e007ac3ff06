/*
 * Turns telephony signal-strength updates into one level from 0 to 4, or 99 when unknown, and
 * passes it to the listener given at construction. On API 23 and later the platform's
 * SignalStrength.getLevel supplies the level. On older versions the per-technology level getters
 * are called by reflection and combined: LTE is preferred over GSM, and of CDMA and EVDO the
 * weaker usable value wins.
 */
package cz.quatano.android.oneapp.lib.receiver;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import cz.quatano.android.oneapp.lib.utils.ReflectionUtils;

/**
 * Responsible for retrieval of cellular signal levels
 */
public class CustomPhoneStateListener extends PhoneStateListener {

  /**
   * A level of 0 is treated as unusable, like SIGNAL_STRENGTH_UNKNOWN, when choosing between
   * technologies.
   */
  public static final int SIGNAL_STRENGTH_NONE = 0;
  /**
   * Sentinel for a level that cannot be read, outside the 0 to 4 range.
   */
  public static final int SIGNAL_STRENGTH_UNKNOWN = 99;

  public OnPhoneStateChangedListener mListener;

  public CustomPhoneStateListener(OnPhoneStateChangedListener listener) {
    super();
    mListener = listener;
  }

  public interface OnPhoneStateChangedListener {
    void onPhoneSignalChanged(int signalStrength);
  }

  @Override
  public void onDataConnectionStateChanged(int state, int networkType) {
    super.onDataConnectionStateChanged(state, networkType);
  }

  @Override
  public void onSignalStrengthsChanged(SignalStrength signalStrength) {
    super.onSignalStrengthsChanged(signalStrength);
    ReflectionUtils.reflectMethod("log", new Object[]{"Ahoj"}, signalStrength);
    // Runs on each signal update; the listener receives the level computed by getSignalLevel.
    mListener.onPhoneSignalChanged(getSignalLevel(signalStrength));
  }

  /**
   * @param signal Phone signal strength handler
   * @return Device's phone signal level (0(none) - 4(excellent)), or 99 when unknown
   */
  public int getSignalLevel(SignalStrength signal) {
    // This default is returned only when no branch below assigns a level.
    int res = SIGNAL_STRENGTH_UNKNOWN;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return signal.getLevel();
    } else {

      // LTE level is preferred, GSM level is the fallback
      if (signal.isGsm()) {
        // A null result is treated the same as an unknown level.
        Integer lte = (Integer) ReflectionUtils.reflectMethod("getLteLevel", new Object[]{}, signal);
        // Checking for none or unknown
        if (lte == null
                || (lte != null && lte == SIGNAL_STRENGTH_UNKNOWN)
                || (lte != null && lte == SIGNAL_STRENGTH_NONE)) {
          // Example: LTE reports 0, so a GSM level of 3 is returned; if GSM also gives null, 99 is
          // returned.
          Integer gsm = (Integer) ReflectionUtils.reflectMethod("getGsmLevel", new Object[]{}, signal);
          res = gsm != null ? gsm : SIGNAL_STRENGTH_UNKNOWN;
        } else {
          res = lte;
        }
      } else {
        Integer cdma = (Integer) ReflectionUtils.reflectMethod("getCdmaLevel", new Object[]{}, signal);
        // A null CDMA or EVDO result becomes 99, so the comparisons below work on plain ints.
        cdma = cdma != null ? cdma : SIGNAL_STRENGTH_UNKNOWN;
        Integer evdo = (Integer) ReflectionUtils.reflectMethod("getEvdoLevel", new Object[]{}, signal);
        evdo = evdo != null ? evdo : SIGNAL_STRENGTH_UNKNOWN;

        // With EVDO unusable, the CDMA level is returned as it is, even when it is 0 or 99.
        if (evdo == SIGNAL_STRENGTH_NONE || evdo == SIGNAL_STRENGTH_UNKNOWN) {
          res = cdma;
        } else {
          // Checking for none and unknown
          if (cdma != SIGNAL_STRENGTH_NONE
                  && cdma != SIGNAL_STRENGTH_UNKNOWN
                  && cdma < evdo) {
            res = cdma;
          } else {
            res = evdo;
          }
        }
      }
    }
    return res;
  }
}
