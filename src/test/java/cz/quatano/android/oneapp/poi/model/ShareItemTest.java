/*
 * Writes a share bundle holding one infotainment choice into a parcel and reads it back through
 * the bundle's creator, then checks the restored choice's type, name and icon against the app's
 * resources.
 */
package cz.quatano.android.oneapp.poi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Parcel;

import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share choices handed on in a parcel (as the share dialog's arguments) come back as the
 * choices they were.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareItemTest {

    @Test
    public void infotainmentChoiceSurvivesAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ShareItem> options = new ArrayList<>();
        options.add(new InfotainmentShareItem());
        Parcel parcel = Parcel.obtain();
        new ShareBundle("Navigate", options).writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; rewinding to zero makes the creator
        // read from the first byte.
        parcel.setDataPosition(0);
        ShareItem item = ShareBundle.CREATOR.createFromParcel(parcel).getOptions().get(0);
        // The item has already been read out, so the parcel goes back to the pool before the
        // assertions run.
        parcel.recycle();
        assertEquals(ShareItem.ShareType.INFOTAINMENT, item.getType());
        assertEquals(context.getString(R.string.poi_infotainment_navigation), item.getName());
        assertNotNull(item.getIcon(context));
    }
}
