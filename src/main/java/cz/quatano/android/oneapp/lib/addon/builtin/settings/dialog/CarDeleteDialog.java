/*
 * Asks the user to confirm deleting a car, naming it in the message. On confirm it marks the car
 * deleted by VIN through the content resolver on a new thread, then reports RESULT_OK to the
 * target fragment; build it with makeDialog so both arguments are set.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;

public class CarDeleteDialog extends DialogFragment implements DialogInterface.OnClickListener
{
  private static final String ARG_VIN = "vin";
  private static final String ARG_CAR_NAME = "carName";

  /**
   * Values go into the fragment's argument Bundle so they are still there when the fragment is
   * recreated.
   */
  public static CarDeleteDialog makeDialog(String vin, String carName)
  {
    final Bundle args = new Bundle();
    args.putString(ARG_VIN, vin);
    args.putString(ARG_CAR_NAME, carName);

    final CarDeleteDialog dialog = new CarDeleteDialog();
    dialog.setArguments(args);

    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {

    // A missing car name falls back to an empty string, and cancel has no listener, so it only
    // closes the dialog.
    return new AlertDialog.Builder(getContext())
            .setMessage(getContext().getString(R.string.settings_delete_car_confirm, getArguments().getString(ARG_CAR_NAME, "")))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.settings_delete, this)
            .create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    final Context ctx = getContext();
    final String vin = getArguments().getString(ARG_VIN, null);

    if (ctx != null && vin != null) {
      new Thread(() -> CarEntity.setDeleted(ctx.getContentResolver(), vin)).start();
    }

    // RESULT_OK is sent right after the thread starts, without waiting for the deletion, and is
    // sent even when the context or VIN is null and nothing was deleted.
    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
  }
}
