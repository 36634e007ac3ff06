package cz.quatano.android.oneapp.lib.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * This customized {@link DialogFragment} maintain state across activity restart. This fragment may contain only {@link AlertDialog} because it uses basic {@link DialogInterface} as callback for user click.
 * <p>
 * This {@link DialogFragment} expose {@link DialogHolder} which holds callback for dialog creation and state saving. Fragment can be showed using various show(_) methods, but it <b>MUST NOT</b> be added using {@link android.support.v4.app.FragmentManager#beginTransaction()}.
 * <p>
 * Implement {@link OnCreateDialog} to create your {@link AlertDialog} and listen to user click.
 * <p>
 * This way of {@link AlertDialog} creation require callback reset upon every {@link android.app.Activity} start in {@link OnCreateDialog}. This behaviour ensure us, that every reference of {@link AlertDialog} within {@link android.content.Context} will be replaced by current one. If we do not reset callback {@link android.app.Activity} will hold last {@link AlertDialog} ever created within it's {@link android.content.Context}.
 *
 * @see OnCreateDialog
 * @see DialogHolder
 */
public class AlertDialogFragment extends DialogFragment {

    /** Argument key to store dialog tag */
    private static final String TAG_KEY = "tag";

    /** Holder for our dialog. */
    private DialogHolder holder = null;

    /**
     * Initialize Fragment and pass it's {@link OnCreateDialog} callback.
     *
     * @param dialog Callback for creating dialog.
     *
     * @return This instance.
     */
    @NonNull
    public AlertDialogFragment init (@NonNull final OnCreateDialog dialog) {
        holder = new DialogHolder();
        holder.setDialogCreator(dialog);
        return this;
    }

    @Override
    public void show (final FragmentManager manager, final String tag) {

        // A holder from an earlier show with the same tag is stored under the holder class name
        // plus that tag, so a recreated fragment can find it again.
        DialogHolder holder = (DialogHolder) manager.findFragmentByTag(DialogHolder.class.getName() + tag);

        // A freshly initialised fragment replaces any older holder under the same tag, so each tag
        // keeps at most one holder.
        if (this.holder != null) {
            if (holder != null) {
                manager.beginTransaction().remove(holder).commit();
            }

            manager.beginTransaction().add(this.holder, DialogHolder.class.getName() + tag).commit();
        } else {
            // Without init, the holder found by tag is reused. If none exists, the checks below
            // skip super.show and the dialog never appears.
            this.holder = holder;
        }
        if (this.holder != null) {
            // The tag is kept in the arguments so that onCreateDialog can look the holder up again
            // after a restart clears the field.
            Bundle bundle = new Bundle();
            bundle.putString(TAG_KEY, tag);
            setArguments(bundle);
            super.show(manager, tag);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // The callback needs a FragmentActivity parent, so without an activity a plain default
        // dialog is returned.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        if (holder != null) {
            return holder.getDialog(getActivity(), savedInstanceState);
        }
        // After a restart the holder field is null, so it is found through the saved tag. Missing
        // arguments, a missing holder or a throwing callback all fall back to the default dialog.
        try {
            String tag = getArguments().getString(TAG_KEY);
            holder = (DialogHolder) getFragmentManager().findFragmentByTag(DialogHolder.class.getName() + tag);
            return holder.getDialog(getActivity(), savedInstanceState);
        } catch (Exception ex) {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Handle correct dismissing of dialog, which during this time can be hold only by {@link DialogHolder}.
     *
     * @param dialog Dismissed dialog.
     */
    @Override
    public void onDismiss (final DialogInterface dialog) {
        // Removing the holder on dismiss releases the retained callback. The isAdded check limits
        // the manager call to an attached fragment.
        if (isAdded() && holder != null) {
            getFragmentManager().beginTransaction().remove(holder).commit();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState (final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The callback writes into this fragment's own bundle, and that bundle returns as
        // savedInstanceState in createDialog.
        if (holder != null) {
            holder.saveState(outState);
        }
    }

    /**
     * {@link Fragment} which holds reference to {@link AlertDialog} until is accompanying {@link AlertDialogFragment} dismissed.
     * <p>
     * On {@link android.app.Activity} restart it recreate {@link AlertDialog} using {@link OnCreateDialog}
     *
     * @see AlertDialogFragment
     * @see OnCreateDialog
     */
    public static class DialogHolder extends Fragment {

        /** Stored instance of callback for creating dialog */
        private OnCreateDialog dialogCreator;

        /**
         * Default constructor, this {@link Fragment} must be retained.
         */
        public DialogHolder () {
            // The holder is retained so that it and its callback survive activity recreation while
            // the dialog fragment is rebuilt.
            this.setRetainInstance(true);
        }

        /**
         * Create {@link AlertDialog} using supplied callback.
         *
         * @param parent The parent Activity that the dialog will be attached to.
         * @param savedInstanceState The last saved instance state of the Fragment,
         * or null if this is a freshly created Fragment.
         *
         * @return Created {@link Dialog}.
         */
        public Dialog getDialog (final FragmentActivity parent, final Bundle savedInstanceState) {
            // setDialogCreator must be called first; a holder without a creator fails here.
            return dialogCreator.createDialog(parent, savedInstanceState);
        }

        /**
         * Save state.
         *
         * @param outState The state to save into.
         *
         * @see Fragment#onSaveInstanceState(Bundle)
         */
        public void saveState (final Bundle outState) {
            dialogCreator.saveInstanceState(outState);
        }

        /**
         * Set new instance of callback used for creating {@link AlertDialog}.
         *
         * @param dialogCreator The callback.
         */
        public void setDialogCreator (@NonNull final OnCreateDialog dialogCreator) {
            this.dialogCreator = dialogCreator;
        }
    }

    /**
     * Handler for dialog creation.
     */
    public interface OnCreateDialog {

        /**
         * Create your dialog here.
         * <p>
         * The contents of savedInstanceState, as well as any {@link Bundle} that is passed to this method is managed by your application. Do NOT store {@link android.app.Activity} or it's child such as {@link android.content.Context}, it will leak memory.
         *
         * @param parent  The parent Activity that the dialog will be attached to.
         * @param savedInstanceState  The last saved instance state of the dialog, or null if this is a fresh creation.
         *
         * @return Created {@link Dialog}.
         */
        @NonNull
        Dialog createDialog (@NonNull FragmentActivity parent, @Nullable Bundle savedInstanceState);

        /**
         * Implement this method if you have any state worth preserving. This method give you {@link Bundle} where you should store you data.
         *
         * @param savedState The capsule to store your state. You have free access to this {@link Bundle} for the entire time when this method is called.
         */
        void saveInstanceState (@NonNull Bundle savedState);
    }
}
