package cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;

/**
 * Dialog with single EditText which is used to get new value from user.
 * You can set the following in Bundle as arguments to setup the EditText. For creating the bundle use {@link #createArguments(String, String, String)} only.
 *
 *  <br> <br>
 *  Dialog result key: {@value EditTextDialogFragment#EXTRA_VALUE}
 *  <br> <br>
 *  Used Target Fragment
 *
 */

public class EditTextDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_HINT = "hint";
    private static final String ARG_VALUE = "value";

    /** Key of the entered value in the result intent sent to the target fragment */
    public static final String EXTRA_VALUE = "editValue";

    /**
     * @param title the title of dialog or null if there is no important title
     * @param hint hint for inputLayout or null of there is no hint
     * @param value value to be setted to the EditText.  **/
    public static Bundle createArguments(String title, String hint, String value){
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_HINT, hint);
        arguments.putString(ARG_VALUE, value);
        return arguments;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, a plain dialog with no field or buttons is returned.
        if(getArguments() == null){
            return super.onCreateDialog(savedInstanceState);
        }
        final EditTextDialogFragment fragment = this;
        // The parent is null because AlertDialog attaches the view itself through setView.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_dialog_edit, null);
        TextInputEditText et = view.findViewById(R.id.inputEditText);
        String value = getArguments().getString(ARG_VALUE);
        if(!TextUtils.isEmpty(value)) {
            et.setText(value);
            // Puts the cursor after the prefilled text so typing appends to it.
            et.setSelection(value.length());
        }
        String hint = getArguments().getString(ARG_HINT);
        if(!TextUtils.isEmpty(hint)) {
            TextInputLayout til = view.findViewById(R.id.inputLayout);
            til.setHint(hint);
        }

        // Cancel just dismisses; the target fragment gets no callback in that case.
        AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog,w) -> {
                    Intent data = new Intent();
                    // The text is sent exactly as entered, and it may be empty. No validation is
                    // done here.
                    data.putExtra(EXTRA_VALUE, et.getText().toString());
                    // The caller must set the target fragment, and the result carries its request
                    // code.
                    fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, data);
                });
        String title = getArguments().getString(ARG_TITLE);
        // A null or empty title leaves the dialog without a title bar.
        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
