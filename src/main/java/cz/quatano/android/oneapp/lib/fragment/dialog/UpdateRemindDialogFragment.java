/*
 * Shows an update reminder inflated from a custom layout with an update button and a skip button,
 * both handled here. Every click dismisses the dialog. The update button, and only when the host
 * is a DrawerActivity, turns off the remind-update preference and asks the host to open the store
 * page. The reminder flag is cleared on each resume.
 */
package cz.quatano.android.oneapp.lib.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.tools.utils.AddonLibPreferencesUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.utils.UpdateReminderLock;

public class UpdateRemindDialogFragment extends DialogFragment implements View.OnClickListener {


    @NonNull
    @Override
    public Dialog onCreateDialog (final Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(null);

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.app_dialog_remind_update, null);

        view.findViewById(R.id.updateButton).setOnClickListener(this);
        view.findViewById(R.id.skipButton).setOnClickListener(this);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onResume () {
        super.onResume();
        // This runs on every resume, not only the first, so the flag is cleared whenever the
        // dialog comes back to the foreground.
        UpdateReminderLock.clearReminderFlag();
    }

    @Override
    public void onClick (final View v) {
        dismiss();

        if (R.id.updateButton == v.getId() && getActivity() != null && getActivity() instanceof DrawerActivity) {
            // False is stored before the store page opens. The skip button leaves this preference
            // as it was.
            AddonLibPreferencesUtils.setRemindUpdate(false, getActivity());
            ((DrawerActivity) getActivity()).showOneAppInPlayStore();
        }
    }
}
