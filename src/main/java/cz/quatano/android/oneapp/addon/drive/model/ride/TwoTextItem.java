/*
 * Ride item carrying a main text and a secondary text as plain strings.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

public class TwoTextItem extends RideItem {
    public String mMainText;
    public String mSecondaryText;

    public TwoTextItem(String mainText, String secondaryText) {
        mMainText = mainText;
        mSecondaryText = secondaryText;
    }
}
