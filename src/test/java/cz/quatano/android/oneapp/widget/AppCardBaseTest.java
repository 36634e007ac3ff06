/*
 * Checks that disabling a card puts a color filter on its icon, sets alpha to 0.5 and hides the
 * chevron. Enabling it again removes the filter, restores alpha 1 and shows the chevron.
 */
package cz.quatano.android.oneapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCardBaseTest {

    @Test
    public void disabledCardIsGreyHalfTransparentAndWithoutChevron() {
        // An empty anonymous subclass is enough to create the card here.
        AppCardBase card = new AppCardBase(RuntimeEnvironment.getApplication()) { };

        card.setEnabled(false);
        assertNotNull(card.mIcon.getColorFilter());
        assertEquals(0.5f, card.getAlpha(), 0f);
        assertEquals(View.INVISIBLE, card.mChevron.getVisibility());

        card.setEnabled(true);
        assertNull(card.mIcon.getColorFilter());
        assertEquals(1f, card.getAlpha(), 0f);
        assertEquals(View.VISIBLE, card.mChevron.getVisibility());
    }
}
