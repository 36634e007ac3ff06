/*
 * Reuses the username dialog to enable the game. On its first start it sends an EnableGameLoader
 * request if the user is authorized; otherwise it shows LoginPromptDialog with this fragment as
 * the target. An attempt counter in the arguments Bundle counts loader creations, and the first
 * NOT_UNIQUE result is ignored, so the initial request shows no error. A successful login returns
 * through onActivityResult, which resets the counter and reloads. Cancelling disables the game,
 * and dismissing after a login forwards a result to the hosting DrawerActivity.
 */
package cz.quatano.android.oneapp.game.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.game.loader.EnableGameLoader;
import cz.quatano.android.oneapp.game.server.ServerUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;

public class EnableGameWorkerDialog extends UsernameChangeWorkerDialog {
    /**
     * Request code given to LoginPromptDialog as its target code, and matched in onActivityResult.
     */
    private static final int LOGIN_REQUEST_CODE = 1818;
    private static final String ARG_COUNT = "count";
    private static final String ARG_LOGIN = "login"; // are we logged?

    public EnableGameWorkerDialog() {
        // The arguments Bundle is created here so getArguments() is never null and can hold the
        // counter and the login flag.
        setArguments(new Bundle());
    }

    @Override
    public void onStart() {
        super.onStart();

        int attempt = getArguments().getInt(ARG_COUNT, 0);
        // The request starts only when no loader is running and no attempt has been made yet, so a
        // later onStart does not send it again.
        if(!getLoaderManager().hasRunningLoaders() && attempt == 0) {
            if (ServerUtils.checkUserAuthorized()) {
                getLoaderManager().initLoader(R.id.game_name_dialog_loader, null, this);
            } else {
                showLoginPrompt();
            }
        }
    }

    @Override
    public @NonNull Loader<GameResponse<NameChangeResult>> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        int attempt = getArguments().getInt(ARG_COUNT, 0);
        // The counter goes up on every loader creation: the first request makes it 1, and the
        // user's first submit makes it 2.
        getArguments().putInt(ARG_COUNT, ++attempt);
        String data = mEditText != null ? mEditText.getText().toString() : null;
        // An empty field is passed to the loader as null, not as an empty string.
        if (TextUtils.isEmpty(data)) {
            data = null;
        }
        return new EnableGameLoader(getContext(), data);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<GameResponse<NameChangeResult>> loader, GameResponse<NameChangeResult> data) {
        // The work is posted to the main thread so that showing the prompt and the dismiss in the
        // superclass run outside the loader callback; isAdded and the activity check skip it if
        // the dialog is already gone.
        ThreadUtils.getMainThreadHandler().post(() -> {
            if(isAdded() && getActivity() != null) {
                // A login error from the response opens the login prompt; every other result takes
                // the normal username-dialog handling.
                if(data.mError != null && data.mError == GameResponse.Error.SKODA_LOGIN) {
                    showLoginPrompt();
                } else {
                    EnableGameWorkerDialog.super.onLoadFinished(loader, data);
                }
            }
        });
    }

    @Override
    protected void onSuccess() {
    }

    @Override
    protected void notUniqueError(String dataReturned) {
        int attempt = getArguments().getInt(ARG_COUNT, 0);
        // The NOT_UNIQUE result of attempt 1 is ignored, leaving the field open for input. For
        // example, the initial load (count 1) shows nothing, but the user's submit (count 2) shows
        // the error with the returned name.
        if(attempt > 1) {
            super.notUniqueError(dataReturned);
        }
    }

    @Override
    protected void onCancel() {
        // when dialog was canceled, disable game
        GameClientImpl.getInstance().disableGame();
        super.onCancel();
    }

    private void showLoginPrompt() {
        // The tag lookup stops a second prompt from stacking on top of one already shown, for
        // example after a repeated login error.
        if(getFragmentManager().findFragmentByTag(LoginPromptDialog.class.getName()) == null) {
            LoginPromptDialog dialog = new LoginPromptDialog();
            dialog.setTargetFragment(this, LOGIN_REQUEST_CODE);
            dialog.show(getFragmentManager(), LoginPromptDialog.class.getName());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        FragmentActivity activity = this.getActivity();
        // signal successful login to application mode
        if(getArguments().getBoolean(ARG_LOGIN, false)
               && activity != null && activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).onActivityResult(753, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == LOGIN_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                // user is logged, reload and show nick dialog
                getArguments().putInt(ARG_COUNT, 0);
                getArguments().putBoolean(ARG_LOGIN, true);
                getLoaderManager().restartLoader(R.id.game_name_dialog_loader, null, this).forceLoad();
            } else {
                // user is not logged, dismiss
                dismiss();
            }
        }

        // The superclass receives every result, including the login code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
