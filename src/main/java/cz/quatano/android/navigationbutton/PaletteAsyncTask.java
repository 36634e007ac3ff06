package cz.quatano.android.navigationbutton;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.support.v7.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates a {@link Palette} for each given drawable off the main thread. The result keeps the
 * order of the arguments; a drawable that cannot be rendered gets a null palette.
 * Override {@link #onPostExecute(Object)} to use the colours.
 */
public class PaletteAsyncTask extends AsyncTask<Drawable, Void, List<Pair<Drawable, Palette>>> {

    /**
     * Size used to render a drawable without an intrinsic size.
     */
    private static final int DEFAULT_BITMAP_SIZE = 48;

    @Override
    protected List<Pair<Drawable, Palette>> doInBackground(Drawable... drawables) {
        List<Pair<Drawable, Palette>> result = new ArrayList<>();
        for (Drawable drawable : drawables) {
            if (isCancelled()) {
                break;
            }
            Bitmap bitmap = toBitmap(drawable);
            result.add(new Pair<>(drawable, bitmap != null ? Palette.from(bitmap).generate() : null));
        }
        return result;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_BITMAP_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_BITMAP_SIZE;
        // A copy of the drawable is drawn, so the bounds of the shown one stay untouched.
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        copy.setBounds(0, 0, width, height);
        copy.draw(canvas);
        return bitmap;
    }
}
