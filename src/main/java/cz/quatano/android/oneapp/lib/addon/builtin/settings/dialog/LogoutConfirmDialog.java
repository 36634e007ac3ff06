/*
 * Asks the user to confirm logging out. The logout button reports RESULT_OK with no data to the
 * target fragment, and cancel only closes the dialog.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cz.quatano.android.oneapp.lib.R;

public class LogoutConfirmDialog extends DialogFragment
{

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    final LogoutConfirmDialog dialog = this;
    // A target fragment must be set before showing, because the positive click calls it directly.
    return new AlertDialog.Builder(getContext())
            .setMessage(R.string.settings_do_you_want_logout)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.settings_logout, (d,w) ->
                    dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, null))
            .create();
  }
}
