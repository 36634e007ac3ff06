/*
 * Car-mode screen that starts and stops MonitorService, marks whether it is running, lists the
 * text lines the service publishes and colours a status view by the data client's connection
 * state. Service on/off flags and data lines arrive over the default EventBus as Boolean and
 * String events, which the screen receives only between onResume and onPause. Connection states
 * come through the ClientStateListener callback registered in that same window. Starting needs the
 * storage permission, so a missing grant goes through a permission request whose result starts the
 * service.
 */
package cz.quatano.archiveaddon;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.misc.MiscUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Class containing the logic of the Car add-on.
 *
 * @see CarModeAddonScreen
 */
public class MonitorScreen extends CarModeAddonScreen implements ClientStateListener {

    /**
     * Once the list holds more than this many lines, the oldest one is dropped before each new
     * line is added, so the list settles at 101 lines. With 101 children, 101 > 100 removes one to
     * leave 100, and the add brings it back to 101.
     */
    private static final int MESSAGES_LIMIT = 100;

    private LinearLayout mContainer;
    private ScrollView mScrollView;
    /**
     * Set to true in the constructor and read in onReceive to decide whether each new line scrolls
     * the list to its bottom.
     */
    private boolean mAutoScroll;

    public MonitorScreen() {
        mAutoScroll = true;
    }

    @Override
    public int getTabContentContainerResId() {
        return 0;
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached because onReceive uses both views on every message; they come from the layout
        // inflated in onCreateView.
        mContainer = view.findViewById(R.id.content_container);
        mScrollView = view.findViewById(R.id.scroll_view);
        view.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may already be detached when the click is handled; then
                // getContext() is null and nothing happens.
                if (MonitorScreen.this.getContext() != null) {
                    if (PermissionUtils.checkStoragePermission(MonitorScreen.this.getContext())) {
                        if (MonitorScreen.this.getContext() != null) {
                            MonitorScreen.this.getContext().startService(new Intent(MonitorScreen.this.getContext(), MonitorService.class));
                        }
                    } else {
                        // The answer comes back to onRequestPermissionsResult under the same
                        // request code, which starts the service if the permission was granted.
                        MonitorScreen.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.WRITE_EXTERNAL_STORAGE_REQUEST);
                    }
                }
            }
        });

        view.findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MonitorScreen.this.getContext() != null) {
                    MonitorScreen.this.getContext().stopService(new Intent(MonitorScreen.this.getContext(), MonitorService.class));

                }
            }
        });
        // Sets the indicator straight away, because the Boolean events that normally drive it are
        // received only while the screen is registered between onResume and onPause.
        Context context = getContext();
        if (context != null) {
            onService(MiscUtils.isServiceRunning(context, MonitorService.class.getName()));
        }
    }

    /**
     * Receives true from MonitorService.onCreate, false from its onDestroy, and the value computed
     * in onViewCreated. It shows or hides the running indicator and shows a toast.
     */
    @Subscribe
    public void onService(Boolean running) {
        if (running) {
            if (getView() != null) {
                getView().findViewById(R.id.service_status_indicator).setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), "Service started", Toast.LENGTH_SHORT).show();
        } else {
            if (getView() != null) {
                getView().findViewById(R.id.service_status_indicator).setVisibility(View.INVISIBLE);
            }
            Toast.makeText(getContext(), "Service stopped", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Appends each non-empty String posted on the bus, such as one line per data update from
     * MonitorService, as a white TextView. EventBus calls plain subscribers on the posting thread,
     * so the view work is moved to the main thread. Nothing is added once the fragment has no
     * context.
     */
    @Subscribe
    public void onReceive(final String str) {
        ThreadUtils.runOnMainThread(() -> {

            if (getContext() != null) {
                if (!TextUtils.isEmpty(str)) {
                    if (mContainer.getChildCount() > MESSAGES_LIMIT) {
                        mContainer.removeViewAt(0);
                    }
                    TextView textView = new TextView(getContext());
                    textView.setPadding(0, 0, 0, 0);
                    textView.setText(str);
                    textView.setTextColor(Color.WHITE);
                    mContainer.addView(textView);
                    if (mAutoScroll) {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            }
        }, null);
    }

    /**
     * Re-checks the returned permissions through checkPermissions instead of reading grantResults.
     * checkPermissions returns false for an empty array, so an interrupted request does not start
     * the service.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.WRITE_EXTERNAL_STORAGE_REQUEST:
                if (getContext() != null) {
                    boolean granted = PermissionUtils.checkPermissions(getContext(), permissions);

                    if (granted) {
                        if (getContext() != null) {
                            getContext().startService(new Intent(getContext(), MonitorService.class));
                        }

                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Registration here is paired with unregistration in onPause; EventBus throws if the same
     * subscriber is registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        final MibClient mibDataClient = App.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.addClientStateListener(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        final MibClient mibDataClient = App.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.releaseClientStateListener(this);
        }
    }

    @Override
    public void onEditAvailabilityChanged(boolean editable) {

    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_main, container, false);
    }

    /**
     * Maps each connection state to a colour and shows the state's name as text; a state not
     * listed keeps Color.TRANSPARENT. The work runs later on the main thread, so it re-checks that
     * the screen is still resumed and has a view.
     */
    @Override
    public void onStateChanged(final ClientState clientState) {
        ThreadUtils.runOnMainThread(() -> {
            if (isResumed() && getView() != null) {
                int color = Color.TRANSPARENT;

                switch (clientState.state) {
                    case DISCOVERING:
                        color = Color.GRAY;
                        break;
                    case CONNECTING:
                        color = Color.CYAN;
                        break;
                    case CONNECTED:
                        color = Color.GREEN;
                        break;
                    case CONNECTION_UNSTABLE:
                        color = Color.BLACK;
                        break;
                    case DISCONNECTED:
                        color = Color.RED;
                        break;
                    default:
                        break;
                }

                if (getView() != null) {
                    TextView clientStatusTextIndicator =
                            getView().findViewById(R.id.client_status_text_indicator);
                    View clientStatusColorIndicator =
                            getView().findViewById(R.id.client_status_color_indicator);

                    clientStatusTextIndicator.setText(clientState.state.toString());
                    clientStatusColorIndicator.setBackgroundColor(color);
                }
            }
        }, null);
    }
}
