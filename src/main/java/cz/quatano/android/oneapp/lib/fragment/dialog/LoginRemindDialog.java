/*
 * Shows a login reminder built from a custom layout whose two buttons both report to this
 * fragment's click handler. Every click dismisses the dialog, and the login action runs only for
 * the login button and only when the host is a DrawerActivity.
 */
package cz.quatano.android.oneapp.lib.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.utils.LoginReminderLock;

public class LoginRemindDialog extends DialogFragment implements View.OnClickListener {


    @NonNull
    @Override
    public Dialog onCreateDialog (final Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(null);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_dialog_login_remind, null);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_skip_login).setOnClickListener(this);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onResume () {
        super.onResume();
        // The reminder flag is cleared on every resume rather than once at creation, so it is also
        // cleared each time the dialog returns to the foreground.
        LoginReminderLock.clearReminderFlag();
    }

    @Override
    public void onClick (final View v) {
        // Dismissing first means the skip button needs no branch of its own.
        dismiss();

        if (v.getId() == R.id.btn_login && getActivity() != null && getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).doLogin();
        }
    }
}
