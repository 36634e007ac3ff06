/*
 * Tests the 2x2 widget through a subclass that records each onChildSizeChanged call as "POSITION
 * WxH" and leaves the other callbacks empty. One test checks the scale of the widget's context
 * against an 800 by 480 dp screen. The other shows regions with setView, checks which region views
 * stay visible, and after a 300 by 300 layout compares the recorded child sizes and their order.
 */
package cz.quatano.android.oneapp.smallwidget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Small2x2WidgetTest {

    @Test
    public void widgetContextIsScaledToAtLeastTheMinimalCarScreen() {
        RecordingWidget widget = new RecordingWidget();

        DisplayMetrics metrics = widget.getContext().getResources().getDisplayMetrics();
        // Display size in dp is pixels divided by density.
        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;
        // min(width / 800, height / 480) close to 1 means the screen is at least 800 by 480 dp and
        // meets one of those bounds; for example, 800 by 600 dp gives min(1, 1.25) = 1.
        assertEquals(1f, Math.min(widthDp / 800f, heightDp / 480f), 0.01f);
    }

    @Test
    public void shownRegionHidesOnlyTheRegionsItOverlaps() {
        RecordingWidget widget = new RecordingWidget();

        // Two corners are shown in turn; the second does not hide the first, while fill, top, left
        // and right, which overlap them, become invisible.
        widget.setView(Small2x2Widget.Position.TOP_LEFT);
        widget.setView(Small2x2Widget.Position.TOP_RIGHT);

        assertEquals(View.VISIBLE, widget.findViewById(R.id.topLeft).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.topRight).getVisibility());
        for (int hidden : new int[]{R.id.fill, R.id.top, R.id.left, R.id.right}) {
            assertEquals(View.INVISIBLE, widget.findViewById(hidden).getVisibility());
        }

        // The bottom region is shown before the layout, so it is laid out and gets a size report
        // together with the two corners.
        widget.setView(Small2x2Widget.Position.BOTTOM);
        widget.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 300, 300);

        // Each child loses the border on both sides: a half of 300 is 150, so each corner gets 150
        // minus twice the border on each side, and the bottom gets 300 minus twice the border
        // wide.
        int border = widget.getBorderSize() * 2;
        assertEquals(List.of(
                "TOP_LEFT " + (150 - border) + "x" + (150 - border),
                "TOP_RIGHT " + (150 - border) + "x" + (150 - border),
                "BOTTOM " + (300 - border) + "x" + (150 - border)), widget.mSizes);
        // The bottom region view ends at the widget's own bottom edge, 300.
        assertEquals(300, widget.findViewById(R.id.bottom).getBottom());
    }

    private static final class RecordingWidget extends Small2x2Widget {
        final List<String> mSizes = new ArrayList<>();

        RecordingWidget() {
            super(RuntimeEnvironment.getApplication(), widget -> { }, 1, false);
        }

        @Override
        protected void onChildDraw(Canvas canvas, float left, float top, float right, float bottom, Position position) {
        }

        @Override
        protected void onChildSizeChanged(int width, int height, Position position) {
            // Entries are appended in call order, so the list assertion also fixes the order
            // TOP_LEFT, TOP_RIGHT, BOTTOM.
            mSizes.add(position + " " + width + "x" + height);
        }

        @Override
        protected void onBecomeVisible(boolean previewMode) {
        }

        @Override
        protected void onBecomeInvisible() {
        }
    }
}
