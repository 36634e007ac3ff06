/*
 * Sends a destination to the car's infotainment navigation through the MIB client, and picks its
 * UI by application mode. In CAR mode the static entry point opens this fullscreen dialog, which
 * either sends at once or shows a warning when guidance is already active. In APP mode it shows a
 * progress dialog that sends when it resumes, or a confirmation that leads to one. Every path ends
 * in runNavigation, which reads the guidance state from Application, stops active guidance first,
 * then starts the new route and reports through success and error callbacks. The coordinates
 * travel between screens in fragment arguments.
 */
package cz.quatano.android.oneapp.poi.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.Application;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.Nav_StartGuidanceParams;
import cz.sellania.mibcm.data.mib.function.params.Nav_StopGuidanceParams;
import cz.sellania.mibcm.data.mib.function.result.Nav_StartGuidanceResult;
import cz.sellania.mibcm.data.mib.function.result.Nav_StopGuidanceResult;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Dialog to ask driver if he wants to start navigation guidance
 */
public class InfotainmentNavGuidanceDialog extends AddonFullscreenDialog {

    //region ====================== FIELDS ======================

    private static final String ARG_LAT = "_lat";
    /**
     * Together with ARG_LAT, this is the key that doProgress and SendNavRequest read back;
     * ConfirmNavCancel forwards the whole bundle, so both keys reach the next fragment.
     */
    private static final String ARG_LON = "_lon";

    /**
     * doProgress and doWarning each show one of these two containers and hide the other, so both
     * must be looked up before either method runs.
     */
    private View mLoadingContainer;
    private View mWarningContainer;
    //endregion

    public static void startInfotainmentNavigation(final double latitude, final double longitude) {
        // The coordinates are packed once and reused by whichever screen the branches below show.
        final Bundle arguments = new Bundle();
        arguments.putDouble(ARG_LAT, latitude);
        arguments.putDouble(ARG_LON, longitude);

        final Application app = Application.getInstance();
        // CAR mode always opens the fullscreen dialog, which checks the guidance state itself in
        // onViewCreated. APP mode chooses a fragment here from the current state. Any other mode
        // shows nothing.
        switch (app.getApplicationMode()) {
            case CAR:
                app.showFullscreenDialog(InfotainmentNavGuidanceDialog.class, arguments, null);
                break;

            case APP:
                DialogFragment fragment;
                // An unavailable state, or any other state not listed, takes the default branch:
                // it returns without showing a screen or reporting an error.
                switch (app.getNavGuidanceState()) {
                    case destination_reached:
                    case not_active:
                        fragment = new SendNavRequest();
                        break;

                    // An active route has to be confirmed before it is replaced.
                    case active:
                        fragment = new ConfirmNavCancel();
                        break;

                    default:
                        return;
                }
                fragment.setArguments(arguments);
                app.showFullscreenFragment(fragment, null);
                break;
        }

    }

    /**
     * Starts guidance to the point and stops any active guidance first. onSuccess takes no
     * arguments. onError gets the MIB error text, a result name, or null when guidance is
     * unavailable. Callers such as onError move their UI work to the main thread themselves.
     */
    static void runNavigation(final double latitude, final double longitude, final Action0 onSuccess, final Action1<String> onError) {
        final Application app = Application.getInstance();
        switch (app.getNavGuidanceState()) {
            case destination_reached:
            case not_active:
                sendNavigation(latitude, longitude, onSuccess, onError);
                break;

            case active:
                // The calls are chained, so the start request is sent only from the stop call's
                // success callback. If stopping fails, onError gets the stop error and no start
                // request is made.
                cancelNavigation(() -> sendNavigation(latitude, longitude, onSuccess, onError), onError);
                break;

            case unavailable:
                // Null stands for no detail; the error handlers in this file show a fixed message
                // whatever the text is.
                onError.call(null);
                break;
        }
    }

    /**
     * Any Nav_StopGuidanceResult counts as success; its content is never read.
     */
    private static void cancelNavigation(final Action0 onSuccess, final Action1<String> onError) {
        final MibClient mibDataClient = Application.getInstance()
                .getMibDataClient();

        mibDataClient.callMibFunction(new Nav_StopGuidanceParams(),
                                      new FunctionResultCallback<Nav_StopGuidanceResult>() {
                                          @Override
                                          public void onError(final String error) {
                                              onError.call(error);
                                          }

                                          @Override
                                          public void onResultReceived(final Nav_StopGuidanceResult result) {
                                              onSuccess.call();
                                          }
                                      });
    }

    private static void sendNavigation(final double latitude, final double longitude, final Action0 onSuccess, final Action1<String> onError) {

        final MibClient mibDataClient = Application.getInstance()
                .getMibDataClient();

        final Nav_StartGuidanceParams params = new Nav_StartGuidanceParams();

        params.setLatitude(latitude);
        params.setLongitude(longitude);

        mibDataClient.callMibFunction(params,
                                      new FunctionResultCallback<Nav_StartGuidanceResult>() {
                                          @Override
                                          public void onError(final String error) {
                                              onError.call(error);
                                          }

                                          @Override
                                          public void onResultReceived(final Nav_StartGuidanceResult result) {
                                              // Confirmation_requested and Calculation_ongoing are
                                              // treated as success, the same as Successful. The
                                              // four failure codes pass their enum name as the
                                              // error text; for example, Not_navigable reaches
                                              // onError as "Not_navigable". A result outside these
                                              // seven cases calls neither callback.
                                              switch (result.getResult()) {
                                                  case Successful:
                                                  case Confirmation_requested:
                                                  case Calculation_ongoing:
                                                      onSuccess.call();
                                                      break;

                                                  case Refused:
                                                  case Internal_Error:
                                                  case Not_navigable:
                                                  case noData:
                                                      onError.call(result.getResult()
                                                                           .name());
                                              }
                                          }
                                      });
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_car_fullscreen_infotainment_guidance,
                                container,
                                false);
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // These lookups must come before the state switch below, because doProgress and doWarning
        // use the containers straight away.
        this.mLoadingContainer = rootView.findViewById(R.id.progress_container);
        this.mWarningContainer = rootView.findViewById(R.id.warning_container);

        // attach listeners to the buttons
        rootView.findViewById(R.id.btn_positive)
                .setOnClickListener(v -> doProgress());
        // The negative button closes without touching guidance. The positive button re-enters
        // doProgress, and runNavigation then stops the active route before sending the new one.
        rootView.findViewById(R.id.btn_negative)
                .setOnClickListener(v -> dismiss(Application.getInstance()));

        final Application app = Application.getInstance();
        // In the not-active or reached states the request is sent at once without asking. In the
        // active state the warning is shown and the code waits for the positive button. In the
        // unavailable state it goes straight to the failure path, which shows a toast and
        // dismisses.
        switch (app.getNavGuidanceState()) {
            case destination_reached:
            case not_active:
                doProgress();
                break;

            case active:
                doWarning();
                break;

            case unavailable:
                onError(null);
                break;
        }
    }

    private void doWarning() {
        this.mLoadingContainer.setVisibility(View.GONE);
        this.mWarningContainer.setVisibility(View.VISIBLE);
    }

    private void doProgress() {
        this.mWarningContainer.setVisibility(View.GONE);
        this.mLoadingContainer.setVisibility(View.VISIBLE);

        // The arguments must hold both keys; Bundle.getDouble returns 0.0 for a key that is
        // missing.
        runNavigation(getArguments().getDouble(ARG_LAT),
                      getArguments().getDouble(ARG_LON),
                      this::onSuccess,
                      this::onError);
    }

    private void onError(final String error) {
        // The toast and dismiss are posted through ThreadUtils.runOnMainThread. The error string
        // is ignored and only the fixed error message is shown.
        ThreadUtils.runOnMainThread(() -> {
            final Application app = Application.getInstance();
            Toast.makeText(app.getApplicationContext(), R.string.poi_infotainment_navigation_error, Toast.LENGTH_SHORT)
                    .show();
            dismiss(app);
        }, null);
    }

    /**
     * Success shows no message; the dialog simply closes.
     */
    private void onSuccess() {
        dismiss(Application.getInstance());
    }


    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_infotainment_guidance";
    }

    /**
     * APP-mode progress dialog that sends the request every time it resumes. The isAdded checks
     * skip the UI work once the fragment is detached. dismissAllowingStateLoss lets a late
     * callback close it even after state has been saved.
     */
    public static class SendNavRequest extends DialogFragment {

        @Override
        public void onResume() {
            super.onResume();
            runNavigation(getArguments().getDouble(ARG_LAT),
                          getArguments().getDouble(ARG_LON),
                          () -> {
                              if (isAdded()) {
                                  dismissAllowingStateLoss();
                              }
                          },
                          error -> {
                              // Only the error path is posted to the main thread, because it shows
                              // a toast.
                              ThreadUtils.runOnMainThread(() -> {
                                  if (isAdded()) {
                                      Toast.makeText(Application.getInstance(), R.string.poi_infotainment_navigation_error, Toast.LENGTH_SHORT)
                                              .show();
                                      dismissAllowingStateLoss();
                                  }
                              }, null);
                          });
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());

            progressDialog.setMessage(getContext().getString(R.string.poi_sending_to_infotainment));
            return progressDialog;
        }
    }

    /**
     * Shown in APP mode while guidance is active. Continue opens a SendNavRequest with the same
     * arguments, and its runNavigation stops the current route before sending. Cancel only closes
     * the dialog.
     */
    public static class ConfirmNavCancel extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setMessage(R.string.poi_active_nav_guidance_warning)
                    .setPositiveButton(R.string.poi_continue, (dialog, which) -> {
                        SendNavRequest fragment = new SendNavRequest();
                        fragment.setArguments(getArguments());
                        Application.getInstance()
                                .showFullscreenFragment(fragment, null);
                    })
                    .setNegativeButton(R.string.poi_cancel, null)
                    .create();
        }
    }
}
