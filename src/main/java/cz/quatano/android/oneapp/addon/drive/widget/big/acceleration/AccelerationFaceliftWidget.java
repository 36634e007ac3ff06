package cz.quatano.android.oneapp.addon.drive.widget.big.acceleration;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.service.widget.acceleration.AccelerationWidgetService;
import cz.quatano.android.oneapp.addon.drive.service.widget.acceleration.OnAccelerationDataChangeListener;
import cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model.AccelerationPoint;
import cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model.AccelerationStatistics;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.RoundWidgetWithError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AccelerationFaceliftWidget extends BigWidget implements ClientStateListener,
		OnAccelerationDataChangeListener, ServiceConnection {

	private static final float INNER_GAUGE_SIZE = 0.9f;
	private static final float CENTRAL_RADIUS = 0.02f;
	private static final int CIRCLES_COUNT = 3;
	private static final float PADDING = 0.03f;
	private static final float BORDER = 0.01f;
	private static final float FONT_SIZE = 0.08f;
	private static final float LEGEND_PADDING = 0.04f;


	private static final int X = 0;
	private static final int Y = 1;
	/**
	 * Identifiers of legend
	 */
	private static final int LEFT_LEGEND = 0;
	private static final int TOP_LEGEND = 1;
	private static final int RIGHT_LEGEND = 2;
	private static final int BOTTOM_LEGEND = 3;

	/**
	 * Radius of circles
	 */
	private final float[] mRadii = new float[CIRCLES_COUNT];

	private Paint mCirclesPaint;
	private Paint mWhiteFillPaint;

	/**
	 * drawing values
	 */
	private float mValueDrawX;
	private float mValueDrawY;

	/**
	 * Central point of circles
	 */
	private float mCenterX;
	private float mCenterY;

	/**
	 * Central point radius
	 */
	private float mCentralPointRadius;

	/**
	 * Inner circle radius
	 */
	private float innerGaugeRadius;

	/**
	 * Legend specific elements
	 */
	private AnimatorSet mAnimatorSet;
	private DecimalFormat mValueFormatter;
	private Paint mLegendFontPaint;
	private String[] mLegendStrings;
	private float[][] mLegendPositions;
	private Paint mCenterGMeterPaint;
	private Bitmap centerGMeterBitmap;
	private int centerGMeterScale;
	private int centerGMeterRadius;


	/**
	 * Line drawing specific elements
	 */
	private Paint mDottedLinePaint;
	private Path mHorizontalDottedLinePath;
	private Path mVerticalDottedLinePath;
	private int mDottedLineCenterColor;
	private int mDottedLineEdgeColor;
	private Paint innerRingPaint;

	/**
	 * Inner values history specific elements
	 */
	private Paint valueHistoryPaint;
	private Paint mPolygonPaint;

	/**
	 * Service binder, providing access to history of values
	 * and statistics
	 */
	private AccelerationWidgetService.AccelerationWidgetBinder serviceBinder;
	private float minLateralValue;
	private float maxLateralValue;
	private float minLongitudinalValue;
	private float maxLongitudinalValue;

	/**
	 * Maximum value for scaling
	 */
	private double LATERAL_CONSTANT = 1.0d;
	private double LONGITUDINAL_CONSTANT = -1.0d;

	/**
	 * Animation constant
	 */
	public static final long VALUE_ANIMATION_DURATION = 200L;

	private float mRawValueX;
	private float mRawValueY;

	/**
	 * Values ready to draw
	 */
	private float[] drawValues = new float[2];
	private double mValueX;
	private double mValueY;
	private float mActualX;
	private float mActualY;
	private Path polyPath = new Path();

	private boolean mError = false;
	private RoundWidgetWithError mWidgetError;

	/**
	 * C'tor providing default behavior
	 *
	 * @param context A context object to provide android specific access
	 * @param addonWidgetHost A hosting widget
	 * @param widgetId Current instance identifier (unique per instance per app widget id)
	 * @param isPreviewMode  A true indicates we're in preview mode
	 */
	public AccelerationFaceliftWidget(Context context, AddonWidgetHost addonWidgetHost, int widgetId,
									  boolean isPreviewMode) {
		super(context, addonWidgetHost, widgetId, isPreviewMode);
		setWillNotDraw(false);

		mWidgetError = new RoundWidgetWithError(context);
		mWidgetError.setupError(null,
				ContextCompat.getDrawable(context, R.drawable.no_connection));

		// The widget is seeded with the last known client state so it starts in the right state.
		// Only postInvalidate and the drawn-position fields are touched, so this is usable before
		// createView has run.
		onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());

	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {

		/* Setting main paint for circles */
		mCirclesPaint = new Paint();
		mCirclesPaint.setStyle(Paint.Style.STROKE);
		mCirclesPaint.setColor(getResources().getColor(R.color.drive_acceleration_widget_circles_background));
		mCirclesPaint.setAntiAlias(true);

		/* Setup central point fill FACE */
		mWhiteFillPaint = new Paint();
		mWhiteFillPaint.setStyle(Paint.Style.FILL);
		mWhiteFillPaint.setColor(Color.WHITE);
		mWhiteFillPaint.setAntiAlias(true);

		/* Last values initiated to 0 */
		this.mValueDrawX = 0;
		this.mValueDrawY = 0;

		/* Creating paint for FACE */
		mLegendFontPaint = new Paint();
		mLegendFontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mLegendFontPaint.setColor(Color.WHITE);
		mLegendFontPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
		mLegendFontPaint.setAntiAlias(true);

		/* Creating legend and initial values */
		this.mValueFormatter = new DecimalFormat("0.0");
		// There are four legend slots, indexed by the LEFT/TOP/RIGHT/BOTTOM constants. All start
		// as "0.0" until statistics arrive.
		this.mLegendStrings = new String[4];
		mLegendStrings[LEFT_LEGEND] = mValueFormatter.format(0);
		mLegendStrings[TOP_LEGEND] = mValueFormatter.format(0);
		mLegendStrings[RIGHT_LEGEND] = mValueFormatter.format(0);
		mLegendStrings[BOTTOM_LEGEND] = mValueFormatter.format(0);
		this.mLegendPositions = new float[4][2];

		/* Setup dotted line */
		int lineWidth = getResources().getDimensionPixelSize(R.dimen.dim_1);
		mDottedLinePaint = new Paint();
		mDottedLinePaint.setStyle(Paint.Style.STROKE);
		mDottedLinePaint.setAntiAlias(true);
		mDottedLinePaint.setStrokeWidth(lineWidth);
		// The pattern is a dash of four line widths followed by a gap of two. For example, a 2 px
		// line gives 8 px on and 4 px off.
		mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * lineWidth, 2 * lineWidth}, 0));
		mHorizontalDottedLinePath = new Path();
		mVerticalDottedLinePath = new Path();
		mDottedLineCenterColor = getResources().getColor(R.color.drive_acceleration_widget_dotted_line_center_color);
		mDottedLineEdgeColor = getResources().getColor(R.color.drive_acceleration_widget_dotted_line_edge_color);

		/* Quadrant highlight colors */

		colorFirst = getContext().getResources().getColor(android.R.color.transparent);
		colorSecond = getContext().getResources().getColor(R.color.drive_acceleration_widget_quadrant_highlight);

		/* Preparing center gMeter point */
		centerGMeterBitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(
				getContext().getResources(), R.drawable.ic_drive_gmeter_dot, null)).getBitmap();
		mCenterGMeterPaint = new Paint();
		mCenterGMeterPaint.setAntiAlias(true);
		mCenterGMeterPaint.setFilterBitmap(true);
		mCenterGMeterPaint.setDither(true);

		/* Setup gradient between inner circles */
		innerRingPaint = new Paint();
		innerRingPaint.setStyle(Paint.Style.FILL);

		/* Setup values history drawing */
		valueHistoryPaint = new Paint();
		valueHistoryPaint.setColor(getResources().getColor(R.color.drive_acceleration_widget_fill_inner_area_color));
		valueHistoryPaint.setStyle(Paint.Style.FILL);

		/* Setting polygon outline paint */
		mPolygonPaint = new Paint();
		mPolygonPaint.setColor(getResources().getColor(R.color.grass));
		mPolygonPaint.setStyle(Paint.Style.STROKE);
		mPolygonPaint.setStrokeWidth(5f);
		mPolygonPaint.setStrokeJoin(Paint.Join.ROUND);
		mPolygonPaint.setAntiAlias(true);
	}

	/**
	 * In preview a static sample binder is used; otherwise the service is bound and the client
	 * state listener is registered to listen for vehicle's events
	 *
	 * @param show TRUE to show sample data, FALSE to connect to live data
	 */
	@Override
	protected void onBecomeVisible(boolean show) {
		if (show) {
			// In preview there is no real service. This binder lazily builds seven fixed sample
			// points and the statistics computed from them, once, on first access.
			this.serviceBinder = new AccelerationWidgetService.AccelerationWidgetBinder(null) {

				private List<AccelerationPoint> mPoints;
				private AccelerationStatistics mStats;

				private void init() {
					if (mPoints == null) {
						mPoints = new ArrayList<>();
						mPoints.add(new AccelerationPoint(0, 0.4f));
						mPoints.add(new AccelerationPoint(0.5f, 0.5f));
						mPoints.add(new AccelerationPoint(0.6f, 0f));
						mPoints.add(new AccelerationPoint(0.25f, -0.25f));
						mPoints.add(new AccelerationPoint(-0.1f, -0.8f));
						mPoints.add(new AccelerationPoint(-0.6f, 0.01f));
						mPoints.add(new AccelerationPoint(-0.58f, 0.41f));

						mStats = new AccelerationStatistics();
						for (AccelerationPoint p : mPoints) {
							mStats.updateStatistics(p);
						}
					}
				}

				@Override
				synchronized public List<AccelerationPoint> getHistoryData() {
					init();
					return mPoints;
				}

				@Override
				public AccelerationStatistics getAccelerationStatistics() {
					init();
					return mStats;
				}
			};

			// Preview forces a connected state and animates toward (0.2, 0.2). onDataUpdate uses
			// the 3000 ms preview duration for this.
			onStateChanged(new ClientState(ClientState.State.CONNECTED));
			this.mActualX = 0.2f;
			this.mActualY = 0.2f;
			onDataUpdate();
		} else {
			final Intent service = new Intent(getContext(), AccelerationWidgetService.class);
			final App app = App.getInstance();
			if (app != null) {
				app.bindService(service, this, Context.BIND_AUTO_CREATE);
			}

			final Application application = Application.getInstance();
			if (application != null && application.getMibDataClient() != null) {
				application.getMibDataClient().addClientStateListener(this);
			}
		}
	}

	/**
	 * When widget is moved to background, we need to unregister listeners to free resources
	 * and stop listening for vehicle's events.
	 */
	@Override
	protected void onBecomeInvisible() {
		// Only the non-preview path registered listeners in onBecomeVisible, so only that path
		// releases them here.
		if (!isPreviewMode()) {
			if (serviceBinder != null) {
				serviceBinder.removeAccelerationWidgetListener(this);
			}

			final Application instance = Application.getInstance();
			if (instance != null && instance.getMibDataClient() != null) {
				instance.getMibDataClient().releaseClientStateListener(this);
			}

			final App app = App.getInstance();
			if (app != null) {
				app.unbindService(this);
			}
		}
	}

	/**
	 * When widget's size changes, we need to update everything to sizes bound to new width and height
	 *
	 * @param w    New View's width
	 * @param h    New View's height
	 * @param oldw Old View's width
	 * @param oldh Old View's height
	 */
	@Override
	synchronized protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Worked example for w = h = 400: side 400, padding ceil(12) = 12, size 376, stroke 4,
		// innerRadius 188, innerGaugeRadius 169.2, mCentralPointRadius 8.
		final float side = Math.min(w, h);
		final int padding = (int) (Math.ceil(side * PADDING));
		final int size = (int) (Math.floor(side - (padding * 2)));
		// The stroke is at least 1 px so the circles stay visible on very small views.
		final float stroke = Math.max(1f, side * BORDER);
		mCirclesPaint.setStrokeWidth(stroke);

		// The center is rounded to whole pixels.
		this.mCenterX = Math.round(w / 2f);
		this.mCenterY = Math.round(h / 2f);

		/* Initialize central point radius */
		mCentralPointRadius = side * CENTRAL_RADIUS;

		final float innerRadius = size / 2f;
		innerGaugeRadius = innerRadius * INNER_GAUGE_SIZE;

		/* Gradient filling the inner ring */
		Shader mBlackGradientShader = new LinearGradient(0, 0,
				innerGaugeRadius + mCenterX, 0, Color.parseColor("#19ffffff"), 0,
				Shader.TileMode.CLAMP);
		innerRingPaint.setShader(mBlackGradientShader);

		/* Calculate radii of the circles */
		final float delta = (innerRadius - mCentralPointRadius) / (float) CIRCLES_COUNT;
		for (int i = 0, length = mRadii.length; i < length; i++) {
			mRadii[i] = innerRadius - (i * delta);
		}

		// With side 400 this gives a font size of 32 and a margin of 16.
		final float fontSize = side * FONT_SIZE;
		final float margin = side * LEGEND_PADDING;
		mLegendFontPaint.setTextSize(fontSize);

		/* Calculate maximum x and maximum y label */
		final float maxLabelY = fontSize / 2;
		final float maxLabelWidth = mLegendFontPaint.measureText(mLegendStrings[TOP_LEGEND]);
		mLegendPositions[TOP_LEGEND][X] = mCenterX - (maxLabelWidth / 2);
		mLegendPositions[TOP_LEGEND][Y] = fontSize + margin;

		/* Calculate minimum x and maximum Y label */
		mLegendPositions[LEFT_LEGEND][X] = margin;
		mLegendPositions[LEFT_LEGEND][Y] = mCenterY + maxLabelY;

		/* Calculate maximum x and minimum y label */
		final float maxXLabelWidth = mLegendFontPaint.measureText(mLegendStrings[RIGHT_LEGEND]);
		mLegendPositions[RIGHT_LEGEND][X] = side - margin - maxXLabelWidth;
		mLegendPositions[RIGHT_LEGEND][Y] = mLegendPositions[LEFT_LEGEND][Y];

		/* Calculate minimum x and minimum y label */
		final float minLabelWidth = mLegendFontPaint.measureText(mLegendStrings[BOTTOM_LEGEND]);
		mLegendPositions[BOTTOM_LEGEND][X] = mCenterX - (minLabelWidth / 2);
		mLegendPositions[BOTTOM_LEGEND][Y] = side - margin;

		mWidgetError.setupError(new Rect(0, 0, w, h), null);

		/* Calculate dotted line path sizes*/
		mHorizontalDottedLinePath.reset();
		mHorizontalDottedLinePath.moveTo(mCenterX - innerRadius + padding, mCenterY);
		mHorizontalDottedLinePath.lineTo(mCenterX + innerRadius - padding, mCenterY);

		mVerticalDottedLinePath.reset();
		mVerticalDottedLinePath.moveTo(mCenterX, mCenterY - innerRadius + padding);
		mVerticalDottedLinePath.lineTo(mCenterX, mCenterY + innerRadius - padding);

		/* Setup radial gradient to paint dotted line*/
		mDottedLinePaint.setShader(new RadialGradient(mCenterX,
				mCenterY, innerRadius, mDottedLineCenterColor, mDottedLineEdgeColor, Shader.TileMode.CLAMP));

		this.centerGMeterScale = getResources().getDimensionPixelSize(R.dimen.drive_widget_acceleration_center_gmeter_size);
		this.centerGMeterRadius = centerGMeterScale / 2;

	}

	/**
	 * Draws the gauge, the values history, the current value point and the legend
	 *
	 * @param canvas A canvas provided by Android to draw on
	 */
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		// In the error state only the error drawable is painted, and the gauge is skipped
		// entirely.
		if (mError) {
			mWidgetError.draw(canvas);
		} else {
			/* Draw three circles */
			for (final float radius : this.mRadii) {
				canvas.drawCircle(mCenterX, mCenterY, radius, mCirclesPaint);
			}

			// The draw order sets the layering: circles, ring fill, grid, center point, history
			// polygon, value dot, then the legend on top.
			canvas.drawCircle(mCenterX, mCenterY, innerGaugeRadius, innerRingPaint);

			/* Draw dotted grid lines */
			canvas.drawPath(mHorizontalDottedLinePath, mDottedLinePaint);
			canvas.drawPath(mVerticalDottedLinePath, mDottedLinePaint);

			/* Draw central point circle */
			canvas.drawCircle(mCenterX, mCenterY, mCentralPointRadius, mWhiteFillPaint);

			/* Draw values history */
			drawValuesHistoryArea(canvas);

			// The dot bitmap is scaled to centerGMeterScale, the dimension read in onSizeChanged,
			// so onSizeChanged must have run before the first draw.
			final Bitmap centerDotScaledBitmap = Bitmap.createScaledBitmap(centerGMeterBitmap,
					centerGMeterScale, centerGMeterScale, true);
			/* Draw center point of values with proper offset */
			if (mValueDrawX != 0 && mValueDrawY != 0) {
				canvas.drawBitmap(centerDotScaledBitmap,
						mValueDrawX - centerGMeterRadius,
						mValueDrawY - centerGMeterRadius, mCenterGMeterPaint);
			} else {
				canvas.drawBitmap(centerDotScaledBitmap,
						mCenterX - centerGMeterRadius,
						mCenterY - centerGMeterRadius, mCenterGMeterPaint);
			}

			/* Draw values in legend */
			for (int i = 0; i < mLegendStrings.length; i++) {
				canvas.drawText(mLegendStrings[i], mLegendPositions[i][0],
						mLegendPositions[i][1], mLegendFontPaint);
			}
		}
	}

	private int colorFirst;
	private int colorSecond;

	/**
	 * Draw history point on the widget
	 *
	 * @param canvas Reference to the canvas, in which we are drawing
	 */
	private synchronized void drawValuesHistoryArea(Canvas canvas) {
		// Without a binder, neither the history polygon nor the legend update is drawn.
		// updateLegend is called only from drawPolygon.
		if (serviceBinder != null) {
			drawPolygon(canvas);
		}
	}

	private synchronized void drawPolygon(Canvas canvas) {
		polyPath.reset();
		updateLegend();
		// The loops run over a copy of the binder's list. setDrawValues still writes into the
		// shared point objects.
		List<AccelerationPoint> history = new ArrayList<>();
		history.addAll(serviceBinder.getHistoryData());

		boolean isFirst = true;
		for (AccelerationPoint point : history) {
			/* Calculate coordinates within widget */
			drawValues[X] = (float) (mCenterX + point.valueX * innerGaugeRadius);
			drawValues[Y] = (float) (mCenterY - point.valueY * innerGaugeRadius);

			/* Modify points to be in given area (circle radius) */
			cutValuesOnCircleRadius(drawValues, mCenterX, mCenterY, innerGaugeRadius);

			point.setDrawValues(drawValues[X], drawValues[Y]);
		}

		/* Create vector path of points */
		for (AccelerationPoint point : history) {
			if (isFirst) {
				polyPath.moveTo(point.drawX, point.drawY);
				isFirst = false;
				continue;
			}
			polyPath.lineTo(point.drawX, point.drawY);
		}

		/* Close polygon and fill it */
		if (!polyPath.isEmpty()) {
			polyPath.close();
			canvas.drawPath(polyPath, valueHistoryPaint);

			/* Draw lines between points */
			final ShapeDrawable shape = new ShapeDrawable(new PathShape(polyPath, 200, 200));
			shape.getPaint().set(mPolygonPaint);
			shape.setBounds(0, 0, 200, 200);
			shape.draw(canvas);
		}
	}

	/**
	 * We need to reduce widget space to square size
	 *
	 * @param widthMeasureSpec  widthMeasureSpec
	 * @param heightMeasureSpec heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minSize = View.MeasureSpec.getSize(widthMeasureSpec) <= View.MeasureSpec.getSize(heightMeasureSpec)
				? widthMeasureSpec : heightMeasureSpec;
		super.onMeasure(minSize, minSize);
	}

	/**
	 * Update method, which recalculation values and start invalidation process
	 */
	private void update() {
		computeCurrentValues();

		/* Calculate x and y position of point to be drawn */
		final float[] values = new float[2];
		values[X] = (float) (mCenterX + mValueX * innerGaugeRadius);
		values[Y] = (float) (mCenterY - mValueY * innerGaugeRadius);

		// The clamp radius is reduced by the dot's half size so the whole dot bitmap stays inside
		// the inner gauge, not just its center.
		cutValuesOnCircleRadius(values, mCenterX, mCenterY, innerGaugeRadius - centerGMeterRadius);
		mValueDrawX = values[X];
		mValueDrawY = values[Y];
		invalidate();
	}

	/**
	 * Calculate proper circle points coordinates
	 */
	private synchronized void computeCurrentValues() {
		/* Calculate the constants to scale value ot inner circle size */
		this.mValueX = mRawValueX / LATERAL_CONSTANT;
		this.mValueY = mRawValueY / LONGITUDINAL_CONSTANT;
	}

	/**
	 * This method modifies coordinates to be in given circle range
	 *
	 * @param values       Array of floats, containing X and Y values to be drawn
	 * @param centerX      bound circle center x coordinate
	 * @param centerY      bound circle center y coordinate
	 * @param circleRadius radius of cut circle
	 */
	private void cutValuesOnCircleRadius(float[] values, float centerX, float centerY, float circleRadius) {

		// The scaled point is rebuilt around mCenterX/mCenterY, not the centerX/centerY arguments.
		// Both callers pass those same member values. Example: radius 100 and offset (120, 160)
		// give a distance of 200 and a scale of 0.5, so the new offset is (60, 80).
		float drawOffsetX = values[X] - centerX;
		float drawOffsetY = values[Y] - centerY;
		double radius = Math.sqrt(Math.pow(drawOffsetX, 2) + Math.pow(drawOffsetY, 2));

		if (radius > circleRadius) {
			double scale = circleRadius / radius;
			values[X] = (float) (mCenterX + drawOffsetX * scale);
			values[Y] = (float) (mCenterY + drawOffsetY * scale);
		}
	}

	/**
	 * This is where changes of client state can be handled, for example:
	 * <ul>
	 * <li>disable click listeners</li>
	 * <li>show error</li>
	 * <li>change drawable</li>
	 * </ul>
	 *
	 * @param clientState changed client state
	 */
	@Override
	public void onStateChanged(ClientState clientState) {
		if (clientState != null) {
			switch (clientState.state) {
				case CONNECTED:
				case CONNECTION_UNSTABLE:
					mError = false;
					postInvalidate();
					break;
				case DISCONNECTED:
					// Resetting both coordinates to 0 makes onDraw place the dot at the gauge
					// center.
					this.mValueDrawX = 0;
					this.mValueDrawY = 0;
					mError = true;
					postInvalidate();
					break;
				case CONNECTING:
				case DISCOVERING:
					postInvalidate();
					break;
			}
		}
	}

	/**
	 * Provide access to data binder
	 *
	 * @param name binder service name
	 * @param service binder IBinder reference
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder's cast and listener registration depend on the service returning an
		// AccelerationWidgetBinder.
		serviceBinder = (AccelerationWidgetService.AccelerationWidgetBinder) service;
		if (serviceBinder != null) {
			serviceBinder.addAccelerationWidgetListener(this);
		}
	}

	/**
	 * Free binder service reference
	 *
	 * @param name binder service name
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The listener is removed while the old binder reference is still held, and only then is
		// the reference cleared.
		if (serviceBinder != null) {
			serviceBinder.removeAccelerationWidgetListener(this);
		}
		serviceBinder = null;
	}

	/**
	 * Listener for lateral acceleration change
	 * @param acceleration new lateral acceleration value
	 */
	@Override
	synchronized public void onLateralAccelerationChange(LateralAcceleration acceleration) {
		this.mActualX = (float) acceleration.getAcceleration();
		onDataUpdate();
	}

	/**
	 * Listener for longitudinal acceleration change
	 * @param acceleration new longitudinal acceleration value
	 */
	@Override
	synchronized public void onLongitudinalAcceleration(LongitudinalAcceleration acceleration) {
		// The longitudinal value goes through convertToG, while the lateral value is used as
		// received.
		this.mActualY = (float) LongitudinalAcceleration.convertToG(acceleration.getAcceleration());
		onDataUpdate();
	}

	/**
	 * Update drawing based on newly calculated values
	 */
	synchronized private void onDataUpdate() {
		// ValueAnimator needs a looper thread, and the acceleration callbacks may come from
		// another thread. All animation work is therefore posted to the main thread.
		ThreadUtils.runOnMainThread(() -> {
			/* Cancel current animation to run new one */
			if (mAnimatorSet != null) {
				mAnimatorSet.cancel();
			}
			mAnimatorSet = new AnimatorSet();

			/* Create animator for x and y values */
			final ValueAnimator animatorX = ValueAnimator.ofFloat(mRawValueX, mActualX);
			// Each axis listener calls update(), so one animation frame can recompute and
			// invalidate twice.
			animatorX.addUpdateListener(valueAnimator -> {
				mRawValueX = (float) valueAnimator.getAnimatedValue();
				update();
			});
			final ValueAnimator animatorY = ValueAnimator.ofFloat(mRawValueY, mActualY);
			animatorY.addUpdateListener(valueAnimator -> {
				mRawValueY = (float) valueAnimator.getAnimatedValue();
				update();
			});

			/* Merge two animations into one animator set and run it */
			mAnimatorSet.playTogether(animatorX, animatorY);

			if (isPreviewMode()) {
				mAnimatorSet.setDuration(3000);
				mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
			} else {
				mAnimatorSet.setDuration(VALUE_ANIMATION_DURATION);
				mAnimatorSet.setInterpolator(new LinearInterpolator());
			}

			mAnimatorSet.start();
		}, null);
	}

	private void updateLegend() {
		if (this.serviceBinder != null) {
			AccelerationStatistics statistics = serviceBinder.getAccelerationStatistics();
			if (statistics != null) {
				minLateralValue = statistics.minLateralValue;
				maxLateralValue = statistics.maxLateralValue;
				minLongitudinalValue = statistics.minLongitudinalValue;
				maxLongitudinalValue = statistics.maxLongitudinalValue;
			}
		}
		// Left and top show the magnitude of the minimum values. Right and bottom show the maxima
		// as they are. If there is no binder or no statistics, the last stored values are
		// formatted again, starting at 0.
		mLegendStrings[LEFT_LEGEND] = mValueFormatter.format(Math.abs(minLateralValue));
		mLegendStrings[RIGHT_LEGEND] = mValueFormatter.format(maxLateralValue);
		mLegendStrings[TOP_LEGEND] = mValueFormatter.format(Math.abs(minLongitudinalValue));
		mLegendStrings[BOTTOM_LEGEND] = mValueFormatter.format(maxLongitudinalValue);
	}

}
