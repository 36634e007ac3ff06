/*
 * Builds one settings spinner row on the Robolectric application context and checks how many
 * entries its value spinner holds after a bind with nothing to list.
 */
package cz.quatano.android.oneapp.lib.ui;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import cz.quatano.android.oneapp.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A settings spinner row bound without a list shows an empty spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSpinnerItemTest {

    @Test
    public void bindWithoutListShowsNoItems() {
        SettingsSpinnerItem item = new SettingsSpinnerItem(RuntimeEnvironment.getApplication());

        // Null stands in for the list here; a throw would fail the test, so the bind must cope
        // with it and leave the spinner empty.
        item.bind(null, 0, null);

        assertEquals(0, ((Spinner) item.findViewById(R.id.item_values)).getCount());
    }
}
