/*
 * Draws a faint filled disc behind the inherited gauge. Every constructor calls init, which
 * creates the fill paint. onSizeChanged gives that paint a vertical gradient sized to the new
 * height. draw paints the disc first and then calls super.draw, so the base gauge is drawn on top
 * of it.
 */
package cz.quatano.android.oneapp.mycar.ui.car;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import cz.quatano.android.oneapp.mycar.ui.auto.SimpleMaintenanceGaugeView;

public class MaintenanceGaugeView extends SimpleMaintenanceGaugeView
{

    private Paint mPaint;

    public MaintenanceGaugeView(Context context)
    {
        super(context);
        init();
    }

    public MaintenanceGaugeView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MaintenanceGaugeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MaintenanceGaugeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        // The shader is attached later in onSizeChanged, because the gradient's length depends on
        // the view height.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient fades from white at alpha 25 at the top to colour 0, which is fully
        // transparent, at 80% of the height. CLAMP keeps everything below that point transparent.
        // For example, with h = 500 the fade ends at y = 400.
        Shader shader = new LinearGradient(0, 0, 0, h * .8f, Color.argb(25, 255, 255, 255), 0, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }


    @Override
    public void draw(Canvas canvas)
    {
        // The radius subtracts both inherited stroke widths, so the disc sits inside the ring and
        // the value arc. It is drawn before super.draw so that it stays behind them.
        canvas.drawCircle(mCenterX, mCenterY, mRadius - mRingPaint.getStrokeWidth() - mValueGradientPaint.getStrokeWidth(), mPaint);

        super.draw(canvas);
    }
}
