/*
 * Lets the user attach photos to a ride, either picked from the gallery or taken with the camera,
 * and finishes with RESULT_OK only when saving succeeded. onCreate reads the ride id and state and
 * launches a chooser once. The chooser's result selects one of two background loaders: one copies
 * the picked URIs, the other saves the camera's file. The camera target file and the requested
 * flag survive recreation through the saved state, so a rotation while the picker is open neither
 * relaunches it nor loses the file.
 */
package cz.quatano.android.oneapp.addon.logbook.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.addon.logbook.app.loader.CopySavePhotoLoader;
import cz.quatano.android.oneapp.addon.logbook.app.loader.SavePhotoLoader;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.AppBaseActivity;

import java.io.File;
import java.util.ArrayList;

public class AddPhotoActivity extends AppBaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private static final int SELECT_IMAGE = 21;
    private static final int COPY_SAVE_LOADER = 1;
    private static final int SAVE_LOADER = 2;
    private static final String FILE_PATH = "filePath";
    private static final String RIDE_ID = "rideId";
    private static final String PHOTO_URI = "photoURI";
    private static final String REQUESTED = "requested";

    /**
     * File created in advance for the camera to write into; null when the camera is not offered.
     */
    private File mLastFile;
    private long mRideId;
    /**
     * Set once the chooser has been launched, so a recreated activity does not launch it a second
     * time.
     */
    private boolean mRequested;

    public static Intent getRequestPhotoIntent(Context context, long rideId) {
        return new Intent(context, AddPhotoActivity.class)
                .putExtra(RIDE_ID, rideId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so every early finish reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        // Saved state takes precedence over the intent extras because it also carries the camera
        // file and the requested flag.
        Bundle data = savedInstanceState;
        if (data == null) {
            data = getIntent().getExtras();
        }
        if (data == null) {
            finish();
        } else {
            String path = data.getString(FILE_PATH);
            if (path != null) {
                mLastFile = new File(path);
            }
            mRideId = data.getLong(RIDE_ID, -1);
            if (mRideId < 0) {
                finish();
            }
            mRequested = data.getBoolean(REQUESTED, false);
            if (!mRequested) {
                mRequested = true;
                queryPhoto();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FILE_PATH, mLastFile != null ? mLastFile.getAbsolutePath() : null);
        outState.putLong(RIDE_ID, mRideId);
        outState.putBoolean(REQUESTED, mRequested);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Gallery picks arrive as clip data when several were selected and as a single
                    // data URI otherwise; clip data is preferred when both are set.
                    if (data != null && (data.getData() != null || data.getClipData() != null)) {
                        ArrayList<Uri> photoURI = new ArrayList<>();
                        if (data.getClipData() != null) {
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                photoURI.add(data.getClipData().getItemAt(i).getUri());
                            }
                        } else if (data.getData() != null) {
                            photoURI.add(data.getData());
                        }
                        if (photoURI.isEmpty()) {
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList(PHOTO_URI, photoURI);
                            // restartLoader drops any earlier result under this id, and forceLoad
                            // starts loading right away.
                            getSupportLoaderManager().restartLoader(COPY_SAVE_LOADER, bundle, this).forceLoad();
                        }
                    } else if (mLastFile != null) {
                        getSupportLoaderManager().restartLoader(SAVE_LOADER, null, this).forceLoad();
                    } else {
                        finish();
                    }
                } else {
                    // Removes the file created for the camera so no placeholder is left in the
                    // image folder.
                    if (mLastFile != null) {
                        mLastFile.delete();
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void queryPhoto() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        // Lets the gallery return several images at once, which then come back as clip data.
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryIntent.setAction(Intent.ACTION_PICK);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.logbook_action_image));

        // offer the camera only when a target file could be created
        mLastFile = GalleryHelper.getNewImageFile();
        if (mLastFile != null && mLastFile.exists()) {
            // The authority string must match the one the FileProvider is declared with, and the
            // file must lie under one of its configured paths, or getUriForFile throws.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, LogbookFileProvider.getUriForFile(getApplicationContext(), "cz.beldavik.oneapp", mLastFile));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        } else {
            mLastFile = null;
        }

        startActivityForResult(chooserIntent, SELECT_IMAGE);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Any other id, or a copy request without arguments, falls back to saving mLastFile.
        if (id == COPY_SAVE_LOADER && args != null) {
            ArrayList<Uri> photoURI = args.getParcelableArrayList(PHOTO_URI);
            return new CopySavePhotoLoader(this, photoURI, mRideId);
        }
        return new SavePhotoLoader(this, mLastFile, mRideId);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        // A null or false result leaves the RESULT_CANCELED set in onCreate.
        if (success != null && success) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }
}
