/*
 * Stand-in for com.google.android.apps.auto.sdk.StatusBarController of the Android Auto SDK, which
 * no registry serves. Only what this project calls. The status bar is drawn by the host, which is
 * not rebuilt: this keeps what the activity asks it to show.
 */
package com.google.android.apps.auto.sdk;

public class StatusBarController {

    private CharSequence mTitle;
    private boolean mTitleShown = true;

    StatusBarController() {
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void showTitle() {
        mTitleShown = true;
    }

    public void hideTitle() {
        mTitleShown = false;
    }

    public void setDayNightStyle(int style) {
        // the host's status bar is not drawn here
    }

    /** Host side: the title shown, or null while hidden. */
    public CharSequence getTitle() {
        return mTitleShown ? mTitle : null;
    }
}
