/*
 * Checks that BottomNavigationButton takes its icon and background colour from layout attributes,
 * and that setImageAndBackground replaces both at runtime.
 */
package cz.quatano.android.navigationbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cz.quatano.android.oneapp.addonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationButtonTest {

    @Test
    public void layoutSetsIconAndBackgroundAndCodeSwapsBoth() {
        // "#FF00FF00" is opaque green in ARGB, so the background must be a ColorDrawable equal to
        // Color.GREEN.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.navigationButtonIcon, "@drawable/no_connection")
                .addAttribute(R.attr.navigationButtonBackground, "#FF00FF00")
                .build();
        BottomNavigationButton button = new BottomNavigationButton(RuntimeEnvironment.getApplication(), attrs);

        assertNotNull(button.getDrawable());
        assertEquals(Color.GREEN, ((ColorDrawable) button.getBackground()).getColor());

        Drawable ok = new ColorDrawable(Color.WHITE);
        // The same drawable instance must come back, and the colour must become a ColorDrawable
        // background.
        button.setImageAndBackground(ok, Color.RED);
        assertSame(ok, button.getDrawable());
        assertEquals(Color.RED, ((ColorDrawable) button.getBackground()).getColor());
    }
}
