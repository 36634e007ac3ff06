/*
 * A list item for a location. The constructor passes secondLine and a coordinates string (each of
 * lat and lon formatted by DataFormatUtils.formatGPS, joined by one space) to the parent. The main
 * text is the given address when it is non-empty. Otherwise a background thread reverse-geocodes
 * the point, then sets the main text on the main thread and notifies the listener registered with
 * setListener at that time.
 */
package cz.quatano.android.oneapp.addon.logbook.app.model;

import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.model.ride.TwoTextItem;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.util.List;
import java.util.Locale;

public class AddressItem extends TwoTextItem {

    public final String mCaption;
    private OnAddressLoadedListener mListener;

    public AddressItem(@NonNull final Geocoder geocoder, final double lat, final double lon,
                       @Nullable final String address,
                       @Nullable final String secondLine,
                       @NonNull final String caption) {
        super(secondLine, String.format(Locale.getDefault(), "%s %s",
                DataFormatUtils.formatGPS(lat), DataFormatUtils.formatGPS(lon)));

        mCaption = caption;

        if (!TextUtils.isEmpty(address)) {
            // already have an address
            mMainText = address;
            if (mListener != null) {
                mListener.onAddressLoaded(this);
            }
        } else {
            // try to load address
            new Thread(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address loadedAddress = addresses.get(0);
                        String loadedFirstLine = "";
                        // Joins all address lines with ", ", e.g. "Main St 1" and "City" give
                        // "Main St 1, City". A max index of -1 leaves the text empty.
                        for (int i = 0; i <= loadedAddress.getMaxAddressLineIndex(); i++) {
                            if (i == 0) {
                                loadedFirstLine += loadedAddress.getAddressLine(i);
                            } else {
                                loadedFirstLine += ", " + loadedAddress.getAddressLine(i);
                            }
                        }
                        final String addressText = loadedFirstLine;
                        // Switching to the main thread means mMainText is written and the listener
                        // runs on the UI thread.
                        ThreadUtils.runOnMainThread(() -> {
                            mMainText = addressText;
                            if (mListener != null) {
                                mListener.onAddressLoaded(AddressItem.this);
                            }
                        }, null);
                    }
                } catch (Exception ex) {
                    // Nothing to do
                }
            }).start();
        }
    }

    public void setListener(OnAddressLoadedListener listener) {
        mListener = listener;
    }

    public interface OnAddressLoadedListener {
        void onAddressLoaded(AddressItem item);
    }
}
