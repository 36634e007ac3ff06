/*
 * Shows an app-mode screen with one button that runs the add-on's sync jobs behind a progress
 * dialog. A click shows a SyncFragment. Its onResume starts a loader, which runs
 * FakeMibApp.runSyncJobs(true) off the main thread. When the loader delivers its result, the
 * dialog dismisses itself.
 */
package dev.addon.fakemib.screen.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;

import dev.addon.R;
import dev.addon.fakemib.FakeMibApp;

@SuppressWarnings("unused")
public class Sync extends AppModeAddonScreen {

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dev_screen_sync, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button id must exist in dev_screen_sync, or findViewById returns null and this line
        // throws.
        view.findViewById(R.id.button).setOnClickListener(v -> sync());
        setNavigationDrawerEnabled(true, getClass());
    }

    private void sync() {
        SyncFragment dialog = new SyncFragment();
        // The tag "synDialog" lets the fragment manager find this dialog later. A second click
        // before the first dialog closes adds a second fragment under the same tag.
        dialog.show(getFragmentManager(), "synDialog");
    }

    @SuppressWarnings("WeakerAccess")
    public static class SyncFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Boolean> {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage("syncuju tak neruš");
            return dialog;
        }

        @Override
        public void onResume() {
            super.onResume();
            // initLoader reuses a loader already registered under id 666 instead of creating a new
            // one. Returning to this dialog therefore does not start a second sync, and an already
            // finished result is handed straight to onLoadFinished.
            getLoaderManager().initLoader(666, null, this);
        }

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new AsyncTaskLoader<Boolean>(getContext()) {

                @Override
                public Boolean loadInBackground() {
                    return FakeMibApp.getInstance().runSyncJobs(true);
                }

                @Override
                protected void onStartLoading() {
                    // AsyncTaskLoader never loads by itself, so without forceLoad loadInBackground
                    // would not run and the dialog would stay open. No result is cached here, so
                    // each start triggers a fresh sync.
                    forceLoad();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // The result may arrive after the activity has saved its state. A plain dismiss would
            // then throw IllegalStateException. The Boolean result is ignored.
            dismissAllowingStateLoss();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    }
}
