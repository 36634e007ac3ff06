/*
 * Guides the user through connection checks in car mode. On every resume, skip or continue, it
 * asks getCurrentConnectionState for a state, passing the set of skipped states, and places the
 * matching step fragment in the wizard container. OK reports RESULT_OK to the car activity and
 * pops its back stack, while the exit button and the back key report RESULT_CANCELED. The skipped
 * set is created or restored in onViewCreated and saved in onSaveInstanceState, so skips survive
 * recreation. MirrorLink display and connection changes drive the exit button's visibility and
 * reach the visible step.
 */
package cz.quatano.android.oneapp.lib.fragment.car.connection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils.ConnectionState;

import java.util.HashSet;

import static cz.quatano.android.oneapp.lib.utils.ConnectionUtils.getCurrentConnectionState;

public class ConnectionWizard extends CarBaseFragment {

    private static final String SKIPPED_STATES = "SKIPPED_STATES";
    /**
     * States the user skipped, handed to getCurrentConnectionState on every resolve; null until
     * onViewCreated runs, so skips and resolves need the view created first.
     */
    HashSet<ConnectionState> mSkippedStates;
    private View mExit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_connection_wizard, container, false);
    }

    private void resolveConnectionWizard() {
        // When isTransactionSave reports false, nothing happens: no step is swapped in and no
        // result is reported.
        if (!isTransactionSave()) {
            return;
        }
        FragmentTransaction transaction = null;

        final Context context = getContext();
        final ConnectionState state = getCurrentConnectionState(context, mSkippedStates);
        // Any state without a case here leaves the transaction null, so the current step stays in
        // place.
        switch (state) {
            case OK:
                // The result is reported to the activity before the back-stack pop removes the
                // wizard.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case MIB:
                transaction = getChildFragmentManager()
                        .beginTransaction().replace(R.id.connection_wizard_container, new ConnectionMIBFragment());
                break;
            case GPS:
                transaction = getChildFragmentManager()
                        .beginTransaction().replace(R.id.connection_wizard_container, new ConnectionGpsFragment());
                break;
            case DATA:
                transaction = getChildFragmentManager()
                        .beginTransaction().replace(R.id.connection_wizard_container, new ConnectionDataFragment());
                break;
        }

        // A transaction built while not resumed is dropped rather than committed; onResume
        // resolves again and rebuilds it.
        if (transaction != null && isResumed()) {
            transaction.commit();
        }
    }

    @Nullable
    private BaseConnectionFragment getVisibleConnectionFragment() {
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.connection_wizard_container);
        // Returns null when the container is empty or holds something other than a connection
        // step.
        if (fragment != null && fragment instanceof BaseConnectionFragment) {
            return (BaseConnectionFragment) fragment;
        }
        return null;
    }

    public void exitCarMode() {
        // Only reports the cancel result; leaving the wizard is up to the activity's handling of
        // that result.
        setResult(Activity.RESULT_CANCELED);
    }

    public void onStateSkip(final ConnectionState state) {
        // Adding a state already in the set changes nothing, but the wizard is still resolved
        // again.
        mSkippedStates.add(state);
        resolveConnectionWizard();
    }

    public void onContinueWizard() {
        resolveConnectionWizard();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed here and treated like the exit button.
        exitCarMode();
        return true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the skipped states saved by onSaveInstanceState; a fresh start gets an empty
        // set.
        if (savedInstanceState != null && savedInstanceState.containsKey(SKIPPED_STATES)) {
            mSkippedStates = (HashSet<ConnectionState>) savedInstanceState.getSerializable(SKIPPED_STATES);
        } else {
            mSkippedStates = new HashSet<>();
        }

        mExit = view.findViewById(R.id.exit);
        mExit.setOnClickListener(v -> exitCarMode());

        //fragments should block the touches from click listeners
        view.setOnClickListener(v -> {
            // void
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resolves on every resume, then syncs the exit button and the visible step with the
        // activity's current MirrorLink status.
        resolveConnectionWizard();

        if (getCarActivity() != null) {
            onMlDisplayChanged(getCarActivity().isMirrorLinkDisplayConnected());
            onMlConnectionChanged(getCarActivity().isMirrorLinkConnected());
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SKIPPED_STATES, mSkippedStates);
    }

    private void setResult(final int result) {
        final CarActivity activity = getCarActivity();
        if (activity != null) {
            // The result goes straight to the activity's onActivityResult under
            // CONNECTION_WIZARD_CODE, with no data intent; with no car activity it is dropped.
            activity.onActivityResult(CarActivity.CONNECTION_WIZARD_CODE, result, null);
        }
    }

    private void finish() {
        final CarActivity activity = getCarActivity();
        if (activity != null) {
            // Pops the top entry of the activity's back stack; nothing happens without a car
            // activity.
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public void onMlDisplayChanged(boolean mlDisplayOn) {
        // INVISIBLE hides the exit button but keeps its space in the layout while the MirrorLink
        // display is on.
        mExit.setVisibility(mlDisplayOn ? View.INVISIBLE : View.VISIBLE);
    }

    public void onMlConnectionChanged(boolean mlConnectionOn) {
        // The change is forwarded only when a connection step is showing.
        final BaseConnectionFragment visibleFragment = getVisibleConnectionFragment();
        if (visibleFragment != null) {
            visibleFragment.onMlConnectionChanged(mlConnectionOn);
        }
    }
}
