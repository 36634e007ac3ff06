/*
 * Shows a progress screen while app settings load in the background, then hands them on to the
 * login flow. onViewCreated starts a loader backed by AppSettingsLoader. When it delivers, a
 * non-null result goes to the nearest SettingsLoadListener. A null result replaces the spinner
 * with an error message and a button that cancels the login through onBackPressed.
 */
package cz.quatano.android.oneapp.lib.fragment.app.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.loader.AppSettingsLoader;

public class AppSettingsLoadingFragment extends BaseLoginFlowFragment implements LoaderManager.LoaderCallbacks<AppSettings> {

    /**
     * Loader id that lets the LoaderManager find this screen's load again when the view is
     * recreated.
     */
    private static final int LOADER_SETTINGS_ID = 444;

    private ProgressBar mProgressBar;

    private TextView mMessage;

    private Button mButton;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_app_settings_loading, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = view.findViewById(R.id.progress);
        mMessage = view.findViewById(R.id.txt_message);
        mButton = view.findViewById(R.id.btn_ok);
        mButton.setOnClickListener(v -> onBackPressed());

        // Runs after the views are bound, because onLoadFinished can be delivered at once for a
        // finished load and it touches all three views.
        getLoaderManager().initLoader(LOADER_SETTINGS_ID, null, this);
    }

    @SuppressWarnings("ConstantConditions")
    private void notifyListener(AppSettings settings) {
        // Looks in the base class order: the set listener, then the activity, then the parent
        // fragment. If none implements SettingsLoadListener, the settings are dropped.
        SettingsLoadListener listener = getListener(SettingsLoadListener.class);
        if (listener != null) {
            listener.onSettingsLoaded(settings);
        }
    }

    @Override
    public Loader<AppSettings> onCreateLoader(int id, Bundle args) {
        return new AppSettingsLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<AppSettings> loader, AppSettings data) {
        // Null counts as a failed load; from there the user can only leave with the button, which
        // cancels the login.
        if (data != null) {
            notifyListener(data);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mMessage.setText(R.string.settings_load_error);
            mButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<AppSettings> loader) {

    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    public interface SettingsLoadListener extends FlowListener {
        void onSettingsLoaded(AppSettings settings);
    }
}
