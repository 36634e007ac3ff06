/*
 * Stand-in for com.google.android.m4b.maps.model.BitmapDescriptor of Google Maps for automotive
 * (m4b), which no registry serves: an icon made by BitmapDescriptorFactory, either a bitmap or a
 * drawable resource that the map resolves when it draws the marker.
 */
package com.google.android.m4b.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

public final class BitmapDescriptor {

    @Nullable
    private Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(@Nullable Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /**
     * Stand-in internal: the icon as a bitmap, or null when a resource cannot be loaded.
     */
    @Nullable
    public Bitmap getBitmap(Context context) {
        if (mBitmap == null && mResourceId != 0) {
            try {
                Drawable drawable = ContextCompat.getDrawable(context, mResourceId);
                if (drawable != null) {
                    int width = Math.max(1, drawable.getIntrinsicWidth());
                    int height = Math.max(1, drawable.getIntrinsicHeight());
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(new Canvas(bitmap));
                    mBitmap = bitmap;
                }
            } catch (RuntimeException ignored) {
                // a missing icon leaves the default marker shape
            }
        }
        return mBitmap;
    }
}
