/*
 * Shows a fullscreen welcome dialog until the user confirms it. handleFirstRun reads a boolean
 * flag from a private SharedPreferences file and asks the App to show this dialog only while that
 * flag is false. The green button's listener writes true under the same key and dismisses the
 * dialog. The flag defaults to false when it is absent, so the dialog appears on a fresh install
 * or after app data is cleared.
 */
package cz.beldavik.oneapp.clevertanken.screen.car.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.beldavik.oneapp.clevertanken.App;
import cz.beldavik.oneapp.clevertanken.R;

/**
 * Fullscreen dialog that displays a welcome message. It is shown only until the user confirms it
 * with the green button.
 */
public class FirstRunDialog extends AddonFullscreenDialog {

    private static final String SP_FILE_NAME = "de.clevertanken";
    private static final String SP_FIRST_RUN_FLAG = "firstRun";

    /**
     * Can be called on every start. It reads through the application context, so no dialog
     * instance is needed, and it shows nothing once the flag is true.
     */
    public static void handleFirstRun() {
        // Show only if the user has not confirmed the dialog yet
        App app = App.getsInstance();
        if (!getPreferences(app.getApplicationContext()).getBoolean(SP_FIRST_RUN_FLAG, false)) {
            app.showFullscreenDialog(FirstRunDialog.class, null, null);
        }
    }

    /**
     * Both the check and the write go through this helper, so they always use the same file and
     * key.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clevertanken_car_dialog_first_run, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FirstRunDialog dialog = this;
        view.findViewById(R.id.green_button).setOnClickListener(v -> {
            App app = App.getsInstance();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. A handleFirstRun call made right after the dismiss therefore already
            // sees true.
            getPreferences(app.getApplicationContext()).edit().putBoolean(SP_FIRST_RUN_FLAG, true).apply();
            dialog.dismiss(app);
        });
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_clevertanken_first_run_alert";
    }
}
