/*
 * Checks that EmptyErrorView, built from a Robolectric attribute set, shows the image, title and
 * message given as the custom attributes empty_image, empty_title and empty_message. The view
 * holds its own child views, which the test finds by id.
 */
package cz.quatano.android.oneapp.addonlib.tools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyErrorViewTest {

    @Test
    public void layoutAttributesFillImageTitleAndMessage() {
        // The image is given as a drawable resource reference, while the title and message are
        // literal text.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.empty_image, "@drawable/no_connection")
                .addAttribute(R.attr.empty_title, "No rides")
                .addAttribute(R.attr.empty_message, "Drive to record one")
                .build();

        EmptyErrorView view = new EmptyErrorView(RuntimeEnvironment.getApplication(), attrs);

        // Only the presence of a drawable is checked, not which one it is.
        assertNotNull(((ImageView) view.findViewById(R.id.image)).getDrawable());
        assertEquals("No rides", ((TextView) view.findViewById(R.id.txt_title_error)).getText().toString());
        assertEquals("Drive to record one", ((TextView) view.findViewById(R.id.txt_description_error)).getText().toString());
    }
}
