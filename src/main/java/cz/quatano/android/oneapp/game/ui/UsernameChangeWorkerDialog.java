/*
 * Dialog for entering a new username. The positive button first checks the trimmed length locally,
 * then restarts ChangeNameLoader under game_name_dialog_loader; while it runs, a progress bar
 * replaces the input and both buttons are disabled. SUCCESS calls onSuccess and dismisses.
 * NOT_UNIQUE and INVALID_NAME put the returned name back with an error and keep the dialog open. A
 * response without a payload shows a toast and calls onCancel. Protected hooks let subclasses
 * change each outcome, and the view fields are cleared in onDestroyView.
 */
package cz.quatano.android.oneapp.game.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.game.loader.ChangeNameLoader;
import cz.quatano.android.oneapp.lib.R;

public class UsernameChangeWorkerDialog extends DialogFragment
        implements LoaderManager.LoaderCallbacks<GameResponse<NameChangeResult>> {
    /**
     * The view fields are set in onCreateDialog and become null after onDestroyView; most methods
     * check for that.
     */
    protected TextInputLayout mTextInput;
    protected TextInputEditText mEditText;
    protected ProgressBar mProgress;
    /**
     * Minimum length of the trimmed name: "ab " trims to "ab", length 2, and is rejected.
     */
    protected final int NAME_MIN_LENGTH = 3;

    @SuppressLint("InflateParams")
    @SuppressWarnings("ConstantConditions")
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.game_username_dialog, null);
        mTextInput = (TextInputLayout) view.findViewById(R.id.inputLayout);
        mEditText = (TextInputEditText) view.findViewById(R.id.txt_nickname);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);

        setupEditText();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        //noinspection ConstantConditions
        builder.setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancel());
        builder.setOnCancelListener(dialog -> onCancel());

        return builder.create();
    }

    /**
     * super is not called; every cancel goes through onCancel(), which hides the keyboard and
     * dismisses.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // this is called always on back button press
        onCancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If a loader exists, for example after the dialog is recreated, progress is shown only
        // while it is still running, and initLoader reconnects this instance to receive its
        // result.
        if(getLoaderManager().getLoader(R.id.game_name_dialog_loader) != null) {
            showProgress(getLoaderManager().hasRunningLoaders());
            getLoaderManager().initLoader(R.id.game_name_dialog_loader, null, this);
        } else {
            showProgress(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTextInput = null;
        mEditText = null;
        mProgress = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // we want to prevent dialog dismiss when something goes wrong for
        // the user to be able to fix his error by not setting proper user-name
        Dialog dialog = getDialog();
        // AlertDialog creates its buttons only once shown, so the button is looked up here.
        // Replacing its click listener skips the automatic dismiss.
        if(dialog != null && dialog instanceof AlertDialog) {
            Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if(positiveButton != null) {
                positiveButton.setOnClickListener(view -> doAction());
            }
        }
    }

    protected void showProgress(boolean show) {
        // INVISIBLE rather than GONE keeps the dialog's size. Both fields are used without a null
        // check, so this must run only while the views exist.
        mProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mTextInput.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);

        Dialog dialog = getDialog();
        if(dialog != null && dialog instanceof AlertDialog) {
            Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if(positiveButton != null) {
                positiveButton.setEnabled(!show);
            }
            Button negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
            if(negativeButton != null) {
                negativeButton.setEnabled(!show);
            }
        }
    }

    protected void setupEditText() {
        if (mEditText != null) {
            // edit text triggers loader
            mEditText.setOnEditorActionListener((view, keyCode, keyEvent) -> {
                // Only the IME send action or an Enter key-down submits; for example, an Enter
                // key-up returns false and does nothing.
                if (keyCode != EditorInfo.IME_ACTION_SEND
                        && (keyEvent.getAction() != KeyEvent.ACTION_DOWN ||
                            keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                doAction();
                return true;
            });

            // reset an error when user tries to change name
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit clears the previous error, and the null check covers edits arriving
                    // after the view is gone.
                    if (mEditText != null) {
                        mEditText.setError(null);
                    }
                }
            });
        }
    }

    protected void doAction() {
        if(mEditText != null) {
            mEditText.setError(null);
            hideSoftKeyboard(mEditText);
            // The text is trimmed only for the length check; onCreateLoader sends the field's
            // untrimmed text.
            String toCheck = mEditText.getText().toString().trim();
            if (toCheck.length() < NAME_MIN_LENGTH) {
                setText(toCheck);
                mEditText.setError(getString(R.string.game_name_edit_min_length_error));
            } else {
                // restartLoader discards any earlier result, so every submit sends a new request;
                // forceLoad starts it at once.
                getLoaderManager().restartLoader(R.id.game_name_dialog_loader, null, this).forceLoad();
            }
        }
    }

    protected void hideSoftKeyboard(EditText editText) {
        if (getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public @NonNull Loader<GameResponse<NameChangeResult>> onCreateLoader(int id, Bundle args) {
        // onCreateLoader runs inside restartLoader or initLoader, so the progress appears as soon
        // as a request starts.
        showProgress(true);
        // Falls back to an empty string if the field is already gone.
        String data = "";
        if(mEditText != null) {
            data = mEditText.getText().toString();
        }
        return new ChangeNameLoader(getContext(), data);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<GameResponse<NameChangeResult>> loader,
                               GameResponse<NameChangeResult> data) {
        showProgress(false);
        // The payload state decides the outcome; any state other than the three listed only hides
        // the progress and leaves the dialog open.
        if(data.mData != null) {
            switch (data.mData.mState) {
            case SUCCESS:
                onSuccess();
                dismiss();
                break;

            case NOT_UNIQUE:
                notUniqueError(data.mData.mName);
                break;

            case INVALID_NAME:
                invalidNameError(data.mData.mName);
                break;

            default:
                break;
            }
        } else {
            // Only the NETWORK error has its own message; every other error, and a null error,
            // shows the unknown-error text.
            int errorName = R.string.game_error_unknown;
            if(data.mError != null) {
                switch (data.mError) {
                case NETWORK:
                    errorName = R.string.game_error_network;
                    break;

                default:
                    errorName = R.string.game_error_unknown;
                    break;
                }
            }
            Toast.makeText(getContext(), errorName, Toast.LENGTH_SHORT).show();

            // call cancel, subclasses may react to it
            onCancel();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<GameResponse<NameChangeResult>> loader) {
    }

    protected void onSuccess() {
        // Records achievement 17, then the analytics tag, but only while a context is available.
        GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_17);
        if (getContext() != null) {
            CtaNames.tagCta(getContext(), "game", "username");
        }
    }

    /**
     * Puts the name returned by the server into the field and marks it with the uniqueness error.
     */
    protected void notUniqueError(String dataReturned) {
        if (mEditText != null) {
            setText(dataReturned);
            mEditText.setError(getString(R.string.game_name_edit_unique_error));
        }
    }

    protected void invalidNameError(String dataReturned) {
        if (mEditText != null) {
            setText(dataReturned);
            mEditText.setError(getString(R.string.game_name_edit_invalid_error));
        }
    }

    /**
     * The keyboard is hidden before the dismiss, while the field still has its window token.
     */
    protected void onCancel() {
        if (mEditText != null) {
            hideSoftKeyboard(mEditText);
        }
        dismiss();
    }

    protected void setText(String text) {
        if (mEditText != null) {
            mEditText.setText(text);
            // Moves the cursor to the end; text must be non-null, since its length is read.
            mEditText.setSelection(text.length());
        }
    }
}
