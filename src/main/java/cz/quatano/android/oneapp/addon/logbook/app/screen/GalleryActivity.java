/*
 * Shows the photos of one ride in a full-screen swipeable pager and lets the user delete the photo
 * on screen. onCreate reads the ride id from the intent and starts a cursor loader. onLoadFinished
 * turns the returned paths into existing files, hands them to the adapter and applies a one-time
 * starting position. mFiles is shared by the loader callback and the delete action, so a pager
 * index is also an index into that list.
 */
package cz.quatano.android.oneapp.addon.logbook.app.screen;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.logbook.app.adapter.GalleryAdapter;
import cz.quatano.android.oneapp.addon.logbook.app.async.DeleteFilesTask;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private Toolbar mToolbar;
    private ViewPager mViewPager;

    private GalleryAdapter mGalleryAdapter;
    private Long           mRideId;
    /**
     * Files shown in the pager, in cursor order; rebuilt on each load so pager page i is
     * mFiles.get(i).
     */
    private ArrayList<File> mFiles;

    public static final String RIDE_ID        = "rideId";
    public static final String INITIAL_POSITION= "position";

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // Falls back to -1 when the extra is missing, and the query then filters on ride_id = -1.
        mRideId = getIntent().getLongExtra(RIDE_ID, -1);
        mFiles = new ArrayList<>();

        // mFiles is created before this call because a retained loader can report its data at
        // once; onLoadFinished copes with the adapter not existing yet.
        getSupportLoaderManager().initLoader(1, null, this);

        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mGalleryAdapter = new GalleryAdapter();
        mViewPager.setAdapter(mGalleryAdapter);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initFullscreen();
    }

    @Override
    public boolean onCreateOptionsMenu(final  Menu menu)
    {
        new MenuInflater(this).inflate(R.menu.screen_gallery, menu);

        // set back button in toolbar color filter to white
        for (int i = 0; i < mToolbar.getChildCount(); i++)
        {
            final View v = mToolbar.getChildAt(i);
            if (v != null && v instanceof ImageButton)
            {
                ((ImageButton)v).setColorFilter(getResources().getColor(R.color.white));
                // The arrow then acts as back instead of going through the default up handling.
                v.setOnClickListener(view -> onBackPressed());
                // Only the first ImageButton child is treated as the navigation button.
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.action_delete)
        {
            int current = mViewPager.getCurrentItem();

            // Skips the delete when the list is empty or shorter than the pager index.
            if (mFiles != null && mFiles.size() > current)
            {
                // Moves away from the page before deleting it: back one page on the last page,
                // otherwise forward one. For example, with 3 files, index 2 goes to 1 and index 0
                // goes to 1. mFiles itself is not changed here.
                boolean atLast = (mFiles.size() - 1 == current);

                if (mFiles.size() != 1)
                {
                    mViewPager.setCurrentItem(current + (atLast ? -1 : 1));
                    new DeleteFilesTask().execute(mFiles.get(current));
                }
                else
                {
                    // With only one photo left, the delete starts and the screen closes.
                    new DeleteFilesTask().execute(mFiles.get(current));
                    finish();
                }
            }
            // The delete item is consumed even when nothing was deleted.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        initFullscreen();
    }

    private void initFullscreen()
    {
        // IMMERSIVE_STICKY exists only from KitKat, so older versions get the other flags alone.
        int uiOptions = Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;
        uiOptions = uiOptions
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Reads only the path column of this ride's rows whose deleted flag is "0". With no sort
        // order, page order is whatever the provider returns.
        return new CursorLoader(this, PhotoEntry.CONTENT_URI,
                new String[] { "path" }, "ride_id = ? AND deleted = ?",
                new String[] { Long.toString(mRideId), "0" }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Cleared first so a repeated delivery replaces the list instead of appending to it.
        mFiles.clear();

        if (data != null && data.moveToFirst())
        {
            do
            {
                String path = CursorUtils.getString(data, "path", null);
                if (path != null)
                {
                    File file = new File(path);
                    // Paths whose file is gone from disk are skipped, so positions count only
                    // existing files.
                    if (file.exists())
                        mFiles.add(file);
                }
            }
            while (data.moveToNext());
        }

        if (mGalleryAdapter != null)
            mGalleryAdapter.update(mFiles.toArray(new File[mFiles.size()]));

        // -1 means no start position was given. The extra is removed after use, so later reloads
        // keep the current page.
        if (getIntent().getIntExtra(INITIAL_POSITION, -1) != -1)
        {
            mViewPager.setCurrentItem(getIntent().getIntExtra(INITIAL_POSITION, -1));
            getIntent().removeExtra(INITIAL_POSITION);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }
}
