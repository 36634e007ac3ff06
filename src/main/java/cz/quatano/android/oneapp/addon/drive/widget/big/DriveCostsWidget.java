/*
 * Draws a round widget split into five pie segments, each showing a cost and a state (running,
 * stopped or unassigned), and turns taps into requests posted to DriveCostDataHandler. The model
 * is loaded in createView, or filled with sample values in preview mode, and is reloaded when a
 * local broadcast arrives while the widget is visible. onSizeChanged sets the centre, radius and
 * text sizes that both drawing and hit testing read. The widget's own onDraw only switches the
 * start, delete and label views; an inner view placed beneath them paints the segments and
 * forwards its touches back to the widget.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.DriveCostWidgetModel;
import cz.quatano.android.oneapp.addon.drive.util.DriveCostDataHandler;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

public class DriveCostsWidget extends BigWidget {

    /**
     * Number of pie segments; drawing and hit testing index the model's cost and status arrays
     * from 0 to SEGMENTS_COUNT - 1.
     */
    public static final int SEGMENTS_COUNT = 5;
    /**
     * Fractions of the widget width that give the radius of the central tap target, the larger one
     * in the initial state and the next one while running; for a 400 px wide widget they are about
     * 48.8 px and 35.7 px.
     */
    private static final float CENTER_INITIAL_WIDTH = 0.1219512f;
    private static final float CENTER_WIDTH = 0.089285f;
    /**
     * Half-size of the delete rectangle as a fraction of each centre coordinate.
     */
    private static final float CENTER_IMAGE_RES = 0.07f;
    /**
     * Distance of each segment's text from the centre, as a fraction of the radius.
     */
    private static final float TEXT_CENTER = .65f;
    /**
     * Text sizes as fractions of the shorter side; a 400 x 300 widget gets 24 px main text, 36 px
     * "+" and 15 px secondary text.
     */
    private static final float FONT_SIZE = 0.08f;
    private static final float FONT_SIZE_PLUS = 0.12f;
    private static final float FONT_SIZE_ADDITIONAL = 0.05f;
    /**
     * 72 degrees per segment.
     */
    private static final int ONE_SEGMENT = 360 / SEGMENTS_COUNT;
    /**
     * Canvas angles grow clockwise because y points down, so -90 degrees puts the start of segment
     * 0 at the top.
     */
    private static final int START_PADDING = -90;
    /**
     * Returned by getClickedPosition for touches outside the circle.
     */
    private static final int UNSELECTED_POSITION = -1;

    /**
     * Per-segment state, read from the model's mStatuses array to choose the fill colour and the
     * text layout.
     */
    public enum Status {
        RUNNING,
        STOPPED,
        NOT_ASSIGNED
    }

    /**
     * INITIAL shows the start button and label and no segments; RUNNING shows the segments and the
     * delete button.
     */
    public enum WidgetStatus {
        INITIAL, RUNNING
    }

    private int mWidth;
    private DriveCostWidgetModel mDriveCostWidgetModel;
    private Paint mSegmentPaint;
    private Path mSegmentPath;
    private Path mCirclePath;
    private Paint mMainTextPaint;
    private Paint mAdditionalTextPaint;
    private Paint mPlusPaint;
    private int mCenterX;
    private int mCenterY;
    private int mCircleR;
    private float mMainTextSize;
    private float mAdditionalTextSize;
    private Rect mDeleteRect;
    private Currency mCurrency;
    private ImageView mImgStart;
    private ImageView mImgDelete;
    private TextView mTxtCarpooling;
    private HackView mHackView;
    /**
     * Registered only while the widget is visible; in preview mode it returns early so the sample
     * model is kept. Otherwise it replaces the whole model and asks for a redraw.
     */
    private BroadcastReceiver mOnModelChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPreviewMode()) {
                return;
            }
            mDriveCostWidgetModel = DriveCostDataHandler.getDriveCostWidgetModel();
            invalidate();
        }
    };

    public DriveCostsWidget(Context context, AddonWidgetHost host, int widgetId, boolean preview) {
        super(context, host, widgetId, preview);
        // A ViewGroup skips onDraw by default; without this the child visibility switching in
        // onDraw would not run.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.drive_widget_drive_cost_big, this);
        mImgStart = (ImageView) findViewById(R.id.img_start);
        mImgDelete = (ImageView) findViewById(R.id.img_delete);
        // A preview gets no click listeners, so it cannot start or reset counting.
        if (!preview) {
            mImgStart.setOnClickListener(view -> startCounting());
            mImgDelete.setOnClickListener(view -> resetAll());
        }
        mTxtCarpooling = (TextView) findViewById(R.id.txt_carpooling);

        // Index 0 makes this view the first child drawn, so the segments appear under the inflated
        // buttons and label; it fills the container.
        mHackView = new HackView(getContext());
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);
        layout.addView(mHackView, 0,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup root, boolean preview) {
        mSegmentPath = new Path();
        mSegmentPaint = new Paint();
        mSegmentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSegmentPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.drive_line_2_dp));
        mSegmentPaint.setAntiAlias(true);

        mPlusPaint = new Paint();
        mPlusPaint.setAntiAlias(true);
        mPlusPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mPlusPaint.setColor(ContextCompat.getColor(getContext(), R.color.drive_white));

        mMainTextPaint = new Paint();
        mMainTextPaint.setAntiAlias(true);
        mMainTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mMainTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.drive_white));

        mAdditionalTextPaint = new Paint();
        mAdditionalTextPaint.setAntiAlias(true);
        mAdditionalTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mAdditionalTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.drive_app_white_70));

        mDeleteRect = new Rect();

        // Sample model for the preview: a running widget with costs in segments 0, 1 and 4,
        // segment 1 stopped and segment 4 running.
        if (isPreviewMode()) {
            mDriveCostWidgetModel = new DriveCostWidgetModel();
            mDriveCostWidgetModel.widgetStatus = WidgetStatus.RUNNING;
            mDriveCostWidgetModel.mCosts[0] = 13f;

            mDriveCostWidgetModel.mStatuses[1] = Status.STOPPED;
            mDriveCostWidgetModel.mCosts[1] = 5f;

            mDriveCostWidgetModel.mStatuses[4] = Status.RUNNING;
            mDriveCostWidgetModel.mCosts[4] = 13f;
        } else {
            mDriveCostWidgetModel = DriveCostDataHandler.getDriveCostWidgetModel();
        }
        // May be null, in which case getPriceWithUnits falls back to a plain number.
        mCurrency = App.getInstance().getAddonManager().getCurrency();
    }

    @Override
    protected void onBecomeVisible(boolean firstTime) {
        // Paired with the unregister in onBecomeInvisible; only intents with this action reload
        // the model.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOnModelChangedBroadcastReceiver,
                new IntentFilter("DriveCostDataHandlerOnChange"));
    }

    @Override
    protected void onBecomeInvisible() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnModelChangedBroadcastReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In preview every event goes to the base class, so no request is ever posted.
        if (isPreviewMode()) {
            return super.onTouchEvent(event);
        }
        boolean consumed = false;
        // Claiming ACTION_DOWN is what lets the later ACTION_UP reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            consumed = true;
        }
        // Only a release acts. While running, a release inside the centre target is not read as a
        // segment tap, and one outside the circle yields UNSELECTED_POSITION; both fall through to
        // the base class.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mDriveCostWidgetModel.widgetStatus == WidgetStatus.INITIAL) {
                isCenterClicked(event.getX(), event.getY());
            } else if (mDriveCostWidgetModel.widgetStatus == WidgetStatus.RUNNING) {
                if (!isCenterClicked(event.getX(), event.getY())) {
                    int pressedPosition = getClickedPosition(event.getX(), event.getY());
                    if (pressedPosition != UNSELECTED_POSITION) {
                        consumed = true;
                        onPositionClicked(pressedPosition);
                    }
                }
            }
        }

        return consumed || super.onTouchEvent(event);
    }

    /**
     * Index is 0 to 4, counted clockwise from the top.
     */
    private void onPositionClicked(int pressedPosition) {
        DriveCostDataHandler.postPositionClicked(pressedPosition);
    }

    /**
     * Each label sits at the segment's mid-angle, 0.65 of the radius out; with r = 140, segment 0
     * at -54 degrees lands about 53.5 px right of and 73.6 px above the centre.
     */
    private void drawCosts(Canvas canvas) {
        for (int i = 0; i < SEGMENTS_COUNT; i++) {
            float x = mCenterX + TEXT_CENTER * mCircleR * (float) Math.cos(Math.toRadians(START_PADDING + i * ONE_SEGMENT + (float) ONE_SEGMENT / 2));
            float y = mCenterY + TEXT_CENTER * mCircleR * (float) Math.sin(Math.toRadians(START_PADDING + i * ONE_SEGMENT + (float) ONE_SEGMENT / 2));

            drawSegmentBackground(canvas, i);

            switch (mDriveCostWidgetModel.mStatuses[i]) {
                case RUNNING:
                    // Putting the baseline half a text size below the point roughly centres the
                    // text on it vertically.
                    float heightRunning = y + mMainTextSize / 2;
                    String widthRunning = getPriceWithUnits(mDriveCostWidgetModel.mCosts[i]);
                    canvas.drawText(widthRunning, x - mMainTextPaint.measureText(widthRunning) / 2, heightRunning, mMainTextPaint);
                    break;
                case STOPPED:
                    // Two lines share a block of height main + additional centred on y; with 24
                    // and 15 px the baselines fall at y + 4.5 and y + 19.5.
                    float heightStopped = y - (mMainTextSize + mAdditionalTextSize) / 2 + mMainTextSize;
                    String widthStopped = getPriceWithUnits(mDriveCostWidgetModel.mCosts[i]);
                    canvas.drawText(widthStopped, x - mMainTextPaint.measureText(widthStopped) / 2, heightStopped, mMainTextPaint);

                    heightStopped = y + (mMainTextSize + mAdditionalTextSize) / 2;
                    String string = getResources().getString(R.string.drive_stopped);
                    canvas.drawText(string, x - mAdditionalTextPaint.measureText(string) / 2, heightStopped, mAdditionalTextPaint);
                    break;
                case NOT_ASSIGNED:
                    // The "+" uses main text size for its offset although drawn with the larger
                    // plus paint.
                    float height = y + mMainTextSize / 2;
                    canvas.drawText("+", x - mPlusPaint.measureText("+") / 2, height, mPlusPaint);
                    break;
            }
        }
    }

    /**
     * Formats a cost for display, using the app's currency when one is set.
     */
    private String getPriceWithUnits(float cost) {
        String priceWithUnits;
        if (mCurrency != null) {
            double currencyCoeff = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();
            // Uses the third element of the array the currency formatter returns, scaled with the
            // app's currency coefficient.
            priceWithUnits = mCurrency.format(getContext(), cost, currencyCoeff)[2].toString();
        } else {
            // One decimal in the default locale, so 13f becomes "13.0" or "13,0".
            priceWithUnits = String.format("%.01f", cost);
        }
        return priceWithUnits;
    }

    private void drawSegmentBackground(Canvas canvas, int segment) {
        // Built on the first draw after each size change, from the centre and radius that
        // onSizeChanged set at that time.
        if (mCirclePath == null) {
            mCirclePath = new Path();
            mCirclePath.addCircle(mCenterX, mCenterY, mCircleR, Path.Direction.CW);
        }

        // Edge points lie at twice the radius so the triangle covers the whole arc before it is
        // clipped; they are rounded to whole pixels.
        float x1 = mCenterX + mCircleR * 2 * (float) Math.cos(Math.toRadians(START_PADDING + segment * ONE_SEGMENT));
        float y1 = mCenterY + mCircleR * 2 * (float) Math.sin(Math.toRadians(START_PADDING + segment * ONE_SEGMENT));
        x1 = Math.round(x1);
        y1 = Math.round(y1);

        float x2 = mCenterX + mCircleR * 2 * (float) Math.cos(Math.toRadians(START_PADDING + (segment + 1) * ONE_SEGMENT));
        float y2 = mCenterY + mCircleR * 2 * (float) Math.sin(Math.toRadians(START_PADDING + (segment + 1) * ONE_SEGMENT));
        x2 = Math.round(x2);
        y2 = Math.round(y2);
        // The one path object is reused for every segment, so it must be cleared first.
        mSegmentPath.reset();
        mSegmentPath.moveTo(x1, y1);
        mSegmentPath.lineTo(mCenterX, mCenterY);
        mSegmentPath.lineTo(x2, y2);
        mSegmentPath.close();
        // clip the triangle to the circle to get the segment shape
        mSegmentPath.op(mCirclePath, Path.Op.INTERSECT);
        switch (mDriveCostWidgetModel.mStatuses[segment]) {
            case RUNNING:
                mSegmentPaint.setColor(ContextCompat.getColor(getContext(), R.color.drive_widget_background_selected));
                break;
            case STOPPED:
                mSegmentPaint.setColor(ContextCompat.getColor(getContext(), R.color.drive_widget_background_unselected));
                break;
            case NOT_ASSIGNED:
                // Unassigned segments get no visible fill; only their "+" shows.
                mSegmentPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                break;
        }
        canvas.drawPath(mSegmentPath, mSegmentPaint);
    }

    /**
     * Compares the touch's distance from the centre with the tap-target radius for the current
     * state; a touch 40 px away hits in the initial state of a 400 px widget (48.8) but misses
     * while running (35.7).
     */
    private boolean isCenterClicked(float x, float y) {
        double len = Math.sqrt((x - mCenterX) * (x - mCenterX) + (y - mCenterY) * (y - mCenterY));
        float width;
        if (mDriveCostWidgetModel.widgetStatus == WidgetStatus.INITIAL) {
            width = mWidth * CENTER_INITIAL_WIDTH;
        } else {
            width = mWidth * CENTER_WIDTH;
        }
        return len < width;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mWidth = w;
        // For a 400 x 300 widget the centre is (200, 150) and the radius starts at 150.
        mCenterX = Math.round(w / 2f);
        mCenterY = Math.round(h / 2f);
        mCircleR = Math.min(mCenterX, mCenterY);
        // Half the stroke is removed so the stroked outline stays inside the view; the compound
        // assignment truncates to int, so a 4 px stroke gives 148.
        mCircleR -= mSegmentPaint.getStrokeWidth() / 2;
        // Dropped so drawSegmentBackground rebuilds it from the new centre and radius.
        mCirclePath = null;
        mDeleteRect.left = mCenterX - (int) (mCenterX * CENTER_IMAGE_RES);
        mDeleteRect.right = mCenterX + (int) (mCenterX * CENTER_IMAGE_RES);
        mDeleteRect.top = mCenterY - (int) (mCenterY * CENTER_IMAGE_RES);
        mDeleteRect.bottom = mCenterY + (int) (mCenterY * CENTER_IMAGE_RES);
        // All text sizes scale with the shorter side so the labels fit the circle.
        float textSize = Math.min(w, h) * FONT_SIZE;
        float additionalTextSize = Math.min(w, h) * FONT_SIZE_ADDITIONAL;
        float textSizePlus = Math.min(w, h) * FONT_SIZE_PLUS;
        mMainTextSize = textSize;
        mAdditionalTextSize = additionalTextSize;
        mPlusPaint.setTextSize(textSizePlus);

        mMainTextPaint.setTextSize(textSize);

        mAdditionalTextPaint.setTextSize(additionalTextSize);
    }

    private void startCounting() {
        DriveCostDataHandler.postStartCounting();
    }

    private void resetAll() {
        DriveCostDataHandler.postReset();
    }

    /**
     * Maps a touch to a segment index from its clockwise angle measured from the top, or
     * UNSELECTED_POSITION beyond the radius.
     */
    private int getClickedPosition(float x, float y) {
        double len = Math.sqrt((x - mCenterX) * (x - mCenterX) + (y - mCenterY) * (y - mCenterY));
        if (len > mCircleR) {
            return UNSELECTED_POSITION;
        }

        // angle measured clockwise from the top of the circle
        double angle2 = Math.atan2(x - mCenterX, y - mCenterY);
        // Angle of the top point (mCenterX, 0) in the same atan2(dx, dy) form; with mCenterY above
        // zero it is pi, so subtracting it makes straight up read 0.
        double angle1 = Math.atan2(mCenterX - mCenterX, 0 - mCenterY);
        // A touch right of centre gives atan2(dx, 0) = pi/2, a difference of -90 degrees, 90 / 72
        // = 1, so segment 1, which is drawn from 72 to 144 degrees clockwise from the top; a touch
        // just left of the top gives nearly 360, so segment 4.
        return (int) (Math.abs(Math.toDegrees(angle2 - angle1)) / ONE_SEGMENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw; a status other than these two leaves the visibilities as they were.
        if (mDriveCostWidgetModel.widgetStatus== WidgetStatus.RUNNING) {
            mImgDelete.setVisibility(VISIBLE);
            mImgStart.setVisibility(GONE);
            mTxtCarpooling.setVisibility(GONE);
        } else if (mDriveCostWidgetModel.widgetStatus == WidgetStatus.INITIAL){
            mImgDelete.setVisibility(GONE);
            mImgStart.setVisibility(VISIBLE);
            mTxtCarpooling.setVisibility(VISIBLE);
        }
        // The segments live in a separate child, so it must be invalidated too for a model change
        // to show.
        mHackView.invalidate();
    }

    /**
     * Draws the cost segments below the other children of the layout.
     */
    private class HackView extends View {

        public HackView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Segments are drawn only while running; in the initial state this view stays blank.
            if (mDriveCostWidgetModel.widgetStatus == WidgetStatus.RUNNING) {
                drawCosts(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // This view fills the container under the buttons, so forwarding its touches lets
            // segment taps reach the widget's hit testing.
            return DriveCostsWidget.this.onTouchEvent(event);
        }
    }
}
