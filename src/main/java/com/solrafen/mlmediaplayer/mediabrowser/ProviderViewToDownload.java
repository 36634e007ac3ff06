package com.solrafen.mlmediaplayer.mediabrowser;

import android.net.Uri;

/**
 * A media app that is not installed; the launcher shows its remote icon greyed with a download
 * mark.
 */
public class ProviderViewToDownload extends ProviderView {

    private final Uri mIconURL;
    private final int mColorPrimaryDark;

    public ProviderViewToDownload(final String id, final String label, final Uri iconURL,
                                  final int colorPrimaryDark) {
        super(id, label);
        mIconURL = iconURL;
        mColorPrimaryDark = colorPrimaryDark;
    }

    public Uri getIconURL() {
        return mIconURL;
    }

    public int getColorPrimaryDark() {
        return mColorPrimaryDark;
    }

    @Override
    public int getType() {
        return TYPE_TO_DOWNLOAD;
    }
}
