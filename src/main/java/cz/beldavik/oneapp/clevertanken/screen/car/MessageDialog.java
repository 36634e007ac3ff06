/*
 * Shows a fullscreen message dialog with optional text and up to three buttons. Builder packs the
 * settings into a Bundle that becomes the dialog's arguments. The static ALERT_DIALOG_COUNT blocks
 * a new dialog while it is above zero: Builder.show increments it, and the dialog's onStop and
 * onStart decrement and re-increment it through the mCounted flag. onCreateView reads the
 * arguments, hides each button whose text was not set, and makes each shown button close the
 * dialog through releaseScreen.
 */
package cz.beldavik.oneapp.clevertanken.screen.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.beldavik.oneapp.clevertanken.App;
import cz.beldavik.oneapp.clevertanken.R;

public class MessageDialog extends AddonFullscreenDialog {

    public static final int RESULT_CANCELLED = 0, RESULT_POSITIVE = 1, RESULT_NEGATIVE = 2, RESULT_NEUTRAL = 3;

    private static final String EXTRA_EXTRAS = "extra.extras";
    private static final String EXTRA_TEXT = "extra.text";
    private static final String EXTRA_BUTTON_POSITIVE_TEXT = "extra.button.positive.text";
    private static final String EXTRA_BUTTON_NEUTRAL_TEXT = "extra.button.neutral.text";
    private static final String EXTRA_BUTTON_NEGATIVE_TEXT = "extra.button.negative.text";
    private static final String EXTRA_ICON = "extra.icon";

    public enum DialogType {
        /** Use error icon. */
        ERROR,
        /**  Use warning icon. */
        WARNING,
        /** Use information icon. */
        INFORMATION
    }

    public static class Builder {

        private Context mContext;
        /**
         * Collects every setting under the EXTRA_ keys and is handed over as the dialog's
         * arguments by show.
         */
        private Bundle mBundle;

        public Builder(Context context) {
            mContext = context;
            mBundle = new Bundle();
        }

        public Builder setText(String text) {
            mBundle.putString(EXTRA_TEXT, text);
            return this;
        }

        public Builder addNeutralButton(String text) {
            mBundle.putString(EXTRA_BUTTON_NEUTRAL_TEXT, text);
            return this;
        }

        public Builder addNegativeButton(String text) {
            mBundle.putString(EXTRA_BUTTON_NEGATIVE_TEXT, text);
            return this;
        }

        public Builder addPositiveButton(String text) {
            mBundle.putString(EXTRA_BUTTON_POSITIVE_TEXT, text);
            return this;
        }

        public Builder setType(DialogType type) {
            // Stores the enum ordinal, e.g. WARNING becomes 1, so reordering the constants changes
            // the stored value.
            mBundle.putInt(EXTRA_ICON, type.ordinal());
            return this;
        }

        public void show(Activity activity, int requestCode) {
            // Returns silently while a counted dialog is open, so a second call is dropped rather
            // than queued. The count is raised before showing, which matches mCounted starting as
            // true in the new dialog.
            if (ALERT_DIALOG_COUNT > 0) {
                return;
            }

            ALERT_DIALOG_COUNT++;
            App.getsInstance().showFullscreenDialog(MessageDialog.class, mBundle, null);
        }

        public void show(Activity activity, int requestCode, Bundle extras) {
            if (ALERT_DIALOG_COUNT > 0) {
                return;
            }

            ALERT_DIALOG_COUNT++;

            // Extras are stored under EXTRA_EXTRAS and read back as mExtras in onCreateView.
            mBundle.putParcelable(EXTRA_EXTRAS, extras);
            App.getsInstance().showFullscreenDialog(MessageDialog.class, mBundle, null);
        }
    }

    // Number of open alert dialogs; a new one is shown only when none is open
    private static int ALERT_DIALOG_COUNT = 0;

    /**
     * Looks up the icon, text and button views once per created view.
     */
    private class ViewHolder {

        ImageView ivIcon;
        TextView tvText;
        Button btnNegative;
        Button btnNeutral;
        Button btnPositive;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvText = (TextView) view.findViewById(R.id.tv_text);
            btnNegative = (Button) view.findViewById(R.id.btn_negative);
            btnNeutral = (Button) view.findViewById(R.id.btn_neutral);
            btnPositive = (Button) view.findViewById(R.id.btn_positive);
        }
    }

    private ViewHolder mViews;
    /**
     * Holds the caller's extras from the Builder, or an empty Bundle when none were given; it
     * stays null if the dialog has no arguments at all.
     */
    private Bundle mExtras;
    // Whether this dialog is currently included in ALERT_DIALOG_COUNT; show counts it first
    private boolean mCounted = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mirrorlink_activity_alert_dialog, null, false);
        mViews = new ViewHolder(view);

        // Without arguments nothing below runs, so every button keeps the layout's visibility and
        // gets no click listener.
        if (getArguments() != null) {

            if (getArguments().containsKey(EXTRA_EXTRAS)) {
                mExtras = getArguments().getBundle(EXTRA_EXTRAS);
            } else {
                mExtras = new Bundle();
            }

            if (getArguments().containsKey(EXTRA_TEXT)) {
                mViews.tvText.setText(getArguments().getString(EXTRA_TEXT));
            }
            // Each button is shown only when its text key is present; a missing key sets it to
            // GONE, so it takes no space in the layout. All three listeners end the same way, by
            // calling releaseScreen.
            if (getArguments().containsKey(EXTRA_BUTTON_NEGATIVE_TEXT)) {
                mViews.btnNegative.setText(getArguments().getString(EXTRA_BUTTON_NEGATIVE_TEXT));
                mViews.btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(mExtras);

                        releaseScreen();
                    }
                });
            } else {
                mViews.btnNegative.setVisibility(View.GONE);
            }
            if (getArguments().containsKey(EXTRA_BUTTON_NEUTRAL_TEXT)) {
                mViews.btnNeutral.setText(getArguments().getString(EXTRA_BUTTON_NEUTRAL_TEXT));
                mViews.btnNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(mExtras);

                        releaseScreen();
                    }
                });
            } else {
                mViews.btnNeutral.setVisibility(View.GONE);
            }
            if (getArguments().containsKey(EXTRA_BUTTON_POSITIVE_TEXT)) {
                mViews.btnPositive.setText(getArguments().getString(EXTRA_BUTTON_POSITIVE_TEXT));
                mViews.btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(mExtras);

                        releaseScreen();
                    }
                });
            } else {
                mViews.btnPositive.setVisibility(View.GONE);
            }


        }

        Intent returnIntent = new Intent();
        returnIntent.putExtras(mExtras);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-counts a dialog that restarts after onStop: the count is 1 after show, 0 after
        // stopping, and 1 again on restart.
        if (!mCounted) {
            ALERT_DIALOG_COUNT++;
            mCounted = true;
        }
    }

    @Override
    public void onStop() {
        // Balances the increment in show or onStart, which lets the next dialog be shown.
        if (mCounted) {
            ALERT_DIALOG_COUNT--;
            mCounted = false;
        }
        super.onStop();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_clevertanken_alert";
    }
}
