/*
 * Asks the user to log in or skip. The login button starts LoginActivity from the hosting activity
 * with this dialog's own request code. When onActivityResult receives that code, the result code
 * is passed to the target fragment under the target's request code, and the dialog dismisses. The
 * skip button and a system cancel both pass RESULT_CANCELED to the target.
 */
package cz.quatano.android.oneapp.game.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.LoginActivity;

public class LoginPromptDialog extends DialogFragment {
    /**
     * This code is separate from the target's code; the target only ever sees its own
     * getTargetRequestCode.
     */
    private static final int LOGIN_REQUEST_CODE = 1111;
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        @SuppressLint("InflateParams")
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.game_login_prompt_dialog, null);
        // Started through getActivity(), not this fragment, so the result comes back to the
        // activity with code 1111.
        contentView.findViewById(R.id.btn_login).setOnClickListener(v ->
            getActivity().startActivityForResult(
                    LoginActivity.getLoginActivityIntent(LoginPromptDialog.this.getContext()),
                    LOGIN_REQUEST_CODE));
        contentView.findViewById(R.id.btn_skip_login).setOnClickListener(
                v -> LoginPromptDialog.this.onCancel());
        builder.setCustomTitle(null);
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A system cancel, such as back or a touch outside the dialog, is also passed on to the
        // target.
        onCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == LOGIN_REQUEST_CODE) {
            Fragment target = getTargetFragment();
            if (target != null) {
                // The result Intent is dropped; the target receives only the result code.
                target.onActivityResult(getTargetRequestCode(), resultCode, null);
            }
            dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by the skip button and onCancel(DialogInterface): it tells the target of the cancel,
     * then dismisses.
     */
    private void onCancel() {
        Fragment target = getTargetFragment();
        if(target != null) { // forward cancel
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
        dismiss();
    }
}
