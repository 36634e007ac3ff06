package cz.quatano.android.oneapp.addon.logbook.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that draws the image with rounded corners, inset by a margin on every
 * side. The source bitmap is recycled.
 */
public class RoundTransformation implements Transformation {

    private final int mRadius;
    private final int mMargin;

    /**
     * @param radius corner radius in pixels
     * @param margin transparent inset in pixels on every side
     */
    public RoundTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(mMargin, mMargin, source.getWidth() - mMargin, source.getHeight() - mMargin),
                mRadius, mRadius, paint);

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches by key, so each radius and margin pair gets its own cache entry.
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
