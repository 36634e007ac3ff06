/*
 * Shows an alert dialog with one text field for writing or editing a comment. newInstance puts any
 * existing comment into the fragment arguments. onCreateDialog inflates the layout, fills the
 * field from those arguments and wires the buttons. Set reports the typed text to the registered
 * listener and then dismisses. Cancel only hides the keyboard and cancels.
 */
package cz.quatano.android.oneapp.addon.logbook.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cz.quatano.android.oneapp.lib.R;

/**
 * Dialog that allows user to add or edit a comment
 */

public class CommentDialog extends DialogFragment
{
    /**
     * Argument key shared by newInstance, which writes the comment, and onCreateDialog, which
     * reads it back.
     */
    public static String ACTUAL_COMMENT = "ACTUAL_COMMENT";

    private onEditComplete mOnEditComplete;

    EditText mEdtComment;

    /**
     * The comment is stored even when null, so the key is always present in the arguments.
     */
    public static CommentDialog newInstance(String comment) {

        CommentDialog dialog = new CommentDialog();

        Bundle args = new Bundle();
        args.putString(ACTUAL_COMMENT, comment);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Must be called before the user presses Set, because that button calls the listener directly.
     */
    public void setOnEditComplete(onEditComplete onEditComplete)
    {
        mOnEditComplete = onEditComplete;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Captured so the button lambdas reach this fragment's field and listener.
        final CommentDialog dialog = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.logbook_app_dialog_comment, null);

        mEdtComment = (EditText) v.findViewById(R.id.logbook_log_edt_comment);

        builder.setView(v)
                .setTitle(R.string.logbook_log_add_comment)
                .setPositiveButton(R.string.logbook_log_set, (dialogInterface, i) -> {
                    // The keyboard is hidden first, while the field still has a window token.
                    hideSoftKeyboard(dialog.mEdtComment);
                    dialog.mOnEditComplete.onCommentEdit(dialog.mEdtComment.getText().toString());
                    dialog.getDialog().dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    hideSoftKeyboard(dialog.mEdtComment);
                    dialog.getDialog().cancel();
                });

        if (getArguments() != null && getArguments().containsKey(ACTUAL_COMMENT)) {
            mEdtComment.setText(getArguments().getString(ACTUAL_COMMENT));
            // Puts the caret after the prefilled text so typing continues at its end.
            mEdtComment.setSelection(mEdtComment.getText().length());
        }

        return builder.create();
    }

    protected void hideSoftKeyboard(EditText field)
    {
        // After the fragment is detached getActivity returns null, so the keyboard is left alone.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }

    public interface onEditComplete
    {
        void onCommentEdit(String comment);
    }
}
