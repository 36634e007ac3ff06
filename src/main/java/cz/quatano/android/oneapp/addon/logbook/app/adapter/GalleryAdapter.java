/*
 * Pager adapter that shows image files one per page. For each page it reads only the file's pixel
 * size, works out a downscale factor that fits the screen, and has the shared Picasso instance
 * load the file at that size while a progress bar shows. update swaps the array and rebuilds every
 * page, because getItemPosition reports each old page as gone.
 */
package cz.quatano.android.oneapp.addon.logbook.app.adapter;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

import cz.quatano.android.oneapp.addon.logbook.app.util.PicassoCache;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import java.io.File;

public class GalleryAdapter extends PagerAdapter {

    /**
     * Null until update is first called, and getCount then reports zero pages.
     */
    File[] mFiles;

    public void update(File[] files){
        mFiles = files;
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(final ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View v = inflater.inflate(R.layout.screen_gallery, container, false);

        final ImageView image = (ImageView) v.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);

        // Scale image to screen
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Only the bounds are decoded: outWidth and outHeight are filled and no pixel memory is
        // allocated.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFiles[position].getAbsolutePath(), bitmapOptions);

        DisplayMetrics metrics = App.getInstance().getResources().getDisplayMetrics();

        double scale1 = (double)metrics.widthPixels / bitmapOptions.outWidth;
        double scale2 = (double)metrics.heightPixels / bitmapOptions.outHeight;
        // The smaller ratio makes both sides fit; a 4000x3000 photo on a 1080x1920 screen gives
        // 0.27 and 0.64, so scale 0.27 and a 1080x810 target.
        double scale = Math.min(scale1, scale2);
        // Capped at 1 so images smaller than the screen are never enlarged.
        if (scale > 1)
            scale = 1;

        PicassoCache.getInstance()
                .load(mFiles[position])
                .resize((int)(bitmapOptions.outWidth * scale), (int)(bitmapOptions.outHeight * scale))
                .into(image, new Callback() {

                    @Override
                    public void onSuccess() {
                        // On success the progress bar goes and the image is revealed; on error
                        // only the progress bar is removed and the image keeps the visibility the
                        // layout gave it.
                        progressBar.setVisibility(View.GONE);
                        image.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

        // The pager expects the adapter to attach the page itself; the returned view is the key
        // later compared in isViewFromObject and removed in destroyItem.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mFiles == null ? 0 : mFiles.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // so a new file array is always shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
