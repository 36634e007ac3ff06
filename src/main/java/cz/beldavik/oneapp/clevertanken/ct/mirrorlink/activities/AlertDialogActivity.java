/*
 * Shows a fullscreen alert screen with a transparent window background, whose message and up to
 * three button labels arrive as intent extras, and reports the pressed button to the caller
 * through the activity result. Builder fills a Bundle with those values and launches the activity
 * for a result. A static counter makes show do nothing while a dialog is counted as open, and
 * onStop lowers the counter again. An optional caller Bundle travels in with the intent and is put
 * into every result intent.
 */
package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.tools.WindowHelper;

public class AlertDialogActivity extends AppCompatActivity {

    /**
     * Result codes passed to setResult and seen by the caller's onActivityResult; RESULT_CANCELLED
     * is what comes back when the screen is left without a button press, for example with back.
     */
    public static final int RESULT_CANCELLED = 0;
    public static final int RESULT_POSITIVE = 1;
    public static final int RESULT_NEGATIVE = 2;
    public static final int RESULT_NEUTRAL = 3;

    /**
     * Key for the caller's own Bundle, which is copied into each result intent.
     */
    private static final String EXTRA_EXTRAS = "extra.extras";

    private static final String EXTRA_ICON = "extra.icon";

    private static final String EXTRA_TEXT = "extra.text";
    private static final String EXTRA_BUTTON_NEGATIVE_TEXT = "extra.button.negative.text";
    private static final String EXTRA_BUTTON_NEUTRAL_TEXT = "extra.button.neutral.text";
    private static final String EXTRA_BUTTON_POSITIVE_TEXT = "extra.button.positive.text";
    /**
     * Count of dialogs open across all instances: Builder.show refuses to launch while it is above
     * zero and increments it before launching, and onStop decrements it.
     */
    private static int ALERT_DIALOG_COUNT = 0;

    /**
     * Holds the caller's Bundle from EXTRA_EXTRAS, or an empty Bundle when the intent has extras
     * but not that key; it is attached to every result.
     */
    private Bundle mExtras;
    private ViewHolder mViews;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.fullscreen(this);
        WindowHelper.keepAlive(this);
        // The transparent window background lets the activity behind show around the dialog
        // layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.mirrorlink_activity_alert_dialog);
        // Must come after setContentView, otherwise the findViewById calls find nothing.
        mViews = new ViewHolder(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            if (getIntent().hasExtra(EXTRA_EXTRAS))
                mExtras = data.getBundle(EXTRA_EXTRAS);
            else
                mExtras = new Bundle();

            if (getIntent().hasExtra(EXTRA_TEXT)) {
                mViews.tvText.setText(data.getString(EXTRA_TEXT));
            }

            // Each button is shown only if its label extra was supplied, and is otherwise GONE so
            // it takes no space; a click returns that button's result code with mExtras and
            // finishes.
            if (getIntent().hasExtra(EXTRA_BUTTON_NEGATIVE_TEXT)) {
                mViews.btnNegative.setText(data.getString(EXTRA_BUTTON_NEGATIVE_TEXT));
                mViews.btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(mExtras);
                        setResult(RESULT_NEGATIVE, intent);
                        finish();
                    }
                });
            } else {
                mViews.btnNegative.setVisibility(View.GONE);
            }

            if (getIntent().hasExtra(EXTRA_BUTTON_NEUTRAL_TEXT)) {
                mViews.btnNeutral.setText(data.getString(EXTRA_BUTTON_NEUTRAL_TEXT));
                mViews.btnNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(mExtras);
                        setResult(RESULT_NEUTRAL, intent);
                        finish();
                    }
                });
            } else {
                mViews.btnNeutral.setVisibility(View.GONE);
            }

            if (getIntent().hasExtra(EXTRA_BUTTON_POSITIVE_TEXT)) {
                mViews.btnPositive.setText(data.getString(EXTRA_BUTTON_POSITIVE_TEXT));
                mViews.btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtras(mExtras);
                        setResult(RESULT_POSITIVE, intent);
                        finish();
                    }
                });
            } else {
                mViews.btnPositive.setVisibility(View.GONE);
            }
        }
        // Sets the default result up front, so leaving without a button press reports
        // RESULT_CANCELLED with the caller's extras; a button click later replaces it.
        Intent intent = new Intent();
        intent.putExtras(mExtras);
        setResult(RESULT_CANCELLED, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Frees the slot taken in Builder.show so the next dialog can be launched.
        ALERT_DIALOG_COUNT--;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplies the fullscreen setup on every focus change, not only once in onCreate.
        WindowHelper.fullscreen(this);
    }

    public enum DialogType {
        ERROR,
        WARNING,
        INFORMATION
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvText;
        Button btnNegative;
        Button btnNeutral;
        Button btnPositive;

        public ViewHolder(Activity activity) {
            ivIcon = (ImageView) activity.findViewById(R.id.iv_icon);
            tvText = (TextView) activity.findViewById(R.id.tv_text);
            btnNegative = (Button) activity.findViewById(R.id.btn_negative);
            btnNeutral = (Button) activity.findViewById(R.id.btn_neutral);
            btnPositive = (Button) activity.findViewById(R.id.btn_positive);
        }
    }

    /**
     * Collects dialog settings in mBundle; each setter overwrites any earlier value for its key
     * and returns this for chaining.
     */
    public static class Builder {
        private Bundle mBundle;
        private Context mContext;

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

        /**
         * Stores the enum's position under EXTRA_ICON, for example WARNING as 1.
         */
        public Builder setType(DialogType type) {
            mBundle.putInt(EXTRA_ICON, type.ordinal());
            return this;
        }

        /**
         * Drops the call while ALERT_DIALOG_COUNT is above zero, so a second show before the first
         * dialog stops has no effect; the answer arrives in activity.onActivityResult with
         * requestCode.
         */
        public void show(Activity activity, int requestCode) {
            if (ALERT_DIALOG_COUNT > 0)
                return;

            ALERT_DIALOG_COUNT++;
            Intent intent = new Intent(activity, AlertDialogActivity.class);
            intent.putExtras(mBundle);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Works like the other show, but also attaches extras under EXTRA_EXTRAS, which onCreate
         * reads back and returns with the result.
         */
        public void show(Activity activity, int requestCode, Bundle extras) {
            if (ALERT_DIALOG_COUNT > 0)
                return;

            ALERT_DIALOG_COUNT++;
            Intent intent = new Intent(activity, AlertDialogActivity.class);
            intent.putExtras(mBundle);
            intent.putExtra(EXTRA_EXTRAS, extras);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
