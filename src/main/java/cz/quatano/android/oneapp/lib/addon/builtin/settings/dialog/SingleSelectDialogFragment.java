package cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

/**
 * Creates {@link android.app.AlertDialog} with a list of items to select the single option from the list
 * <p>Should be created with {@link #createArguments(String, String[], int)}</p>
 * <p>Using this method, when an item is selected the {@link Activity#RESULT_OK} is sent through
 * the {@link #onActivityResult(int, int, Intent)} of the target fragment and in the data intent the following keys are included:</p>
 * <ol>
 *  <li>{@link #EXTRA_SELECTED_ITEM_POSITION} - the position of the selected item int he array</li>
 *</ol>
 */
public class SingleSelectDialogFragment extends DialogFragment {

  private static final String ARG_TITLE = "title";
  private static final String ARG_ITEMS = "items";
  private static final String ARG_SELECTED_POSITION = "selectedPosition";

  /**
   * Identifier for the selected items position in the Response
   */
  public static final String EXTRA_SELECTED_ITEM_POSITION = "selectedItemPosition";

  /**
   * @param title title of the dialog
   * @param items the items to display where the single selected
   * @param selectedIndex the index of selected item
   * @return Arguments bundle for SingleSelectDialogFragment**/
  public static Bundle createArguments(String title, String[] items, int selectedIndex){
    final Bundle arguments = new Bundle();
    arguments.putString(ARG_TITLE, title);
    arguments.putStringArray(ARG_ITEMS, items);
    arguments.putInt(ARG_SELECTED_POSITION, selectedIndex);
    return arguments;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Both items and the selected position are required. Without either, a plain dialog is
    // returned. The title is optional.
    if(getArguments() == null || !getArguments().containsKey(ARG_ITEMS) || !getArguments().containsKey(ARG_SELECTED_POSITION)){
      return super.onCreateDialog(savedInstanceState);
    }
    final SingleSelectDialogFragment fragment = this;

    // A selected position of -1 shows the list with no item checked.
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setSingleChoiceItems(
                    new ArrayAdapter<>(
                            getContext(),
                            android.R.layout.simple_list_item_single_choice,
                            getArguments().getStringArray(ARG_ITEMS)
                    ),
                    getArguments().getInt(ARG_SELECTED_POSITION),
                     (dialogInterface, i) -> {
                      // Tapping an item reports it immediately; there is no confirm button. `i` is
                      // the index into the items array passed to createArguments.
                      final Intent data = new Intent();
                      data.putExtra(EXTRA_SELECTED_ITEM_POSITION, i);
                      fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, data);
                      // Single-choice item clicks do not close an AlertDialog by themselves, so it
                      // is dismissed explicitly after reporting.
                      fragment.dismiss();
              });
    // A null or empty title leaves the dialog without a title.
    String title = getArguments().getString(ARG_TITLE);
    if(!TextUtils.isEmpty(title)){
      builder.setTitle(title);
    }
    return builder.create();
  }
}
