/*
 * Shows a full-screen server error in car mode with a positive and a negative button, and reports
 * the choice as true or false to a caller's Rx subscriber. show stores the title and message in
 * the arguments, keeps the subscriber and asks the app's activity watcher to display this
 * fragment. onCreateView reads the texts back and wires both buttons; each button emits once,
 * completes and hides the fragment. The subscriber is not in the arguments, so onCreate keeps it
 * in a retained DataHolder fragment, from which a recreated instance picks it up.
 */
package cz.quatano.android.oneapp.lib.fragment.car;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.fragment.ServerErrorResolver;

import rx.Subscriber;

import timber.log.Timber;

/**
 * CarMode fragment which shows server error with two options to choose from. On any button click
 * the choice is emitted through the {@link Subscriber} passed to {@link #show(String, String, Subscriber)}.
 */
public class CarServerErrorFragment extends CarBaseFragment implements ServerErrorResolver {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private Subscriber<? super Boolean> mSubscriber;
    private DataHolder mDataHolder;

    @Override
    public void show(@Nullable String title,
                     @NonNull String message,
                     @NonNull Subscriber<? super Boolean> subscriber) {
        // The texts travel in the arguments so that onCreateView can read them, including in an
        // instance the system recreates with its arguments.
        getArguments().putString(ARG_TITLE, title);
        getArguments().putString(ARG_MESSAGE, message);
        mSubscriber = subscriber;
        App.getInstance().getActivityWatcher().showFullscreenFragment(this, null);
    }

    @Override
    public void hide() {
        App.getInstance().getActivityWatcher().hideFullscreenFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup group,
                             @Nullable Bundle savedInstanceState) {
        final String title = getArguments().getString(ARG_TITLE);
        final String message = getArguments().getString(ARG_MESSAGE);

        final View root = inflater.inflate(R.layout.car_fragment_server_error, group, false);
        ((TextView) root.findViewById(R.id.txt_title)).setText(title);
        ((TextView) root.findViewById(R.id.txt_message)).setText(message);

        final CarServerErrorFragment self = this;
        root.findViewById(R.id.btn_positive).setOnClickListener(view -> {
            if (self.mSubscriber != null) {
                final Subscriber<? super Boolean> subscriber = self.mSubscriber;
                // The field is cleared before emitting, so a second tap on either button finds
                // null and only logs, and the subscriber never receives a value after onCompleted.
                self.mSubscriber = null;
                subscriber.onNext(true);
                subscriber.onCompleted();
            } else {
                Timber.e("Null subscriber in CarServerErrorFragment");
            }
            // quit runs whether or not a subscriber was present, so either button always closes
            // the fragment.
            quit();
        });
        root.findViewById(R.id.btn_negative).setOnClickListener(view -> {
            if (self.mSubscriber != null) {
                final Subscriber<? super Boolean> subscriber = self.mSubscriber;
                self.mSubscriber = null;
                subscriber.onNext(false);
                subscriber.onCompleted();
            } else {
                Timber.e("Null subscriber in CarServerErrorFragment");
            }
            quit();
        });
        return root;
    }

    private void quit() {
        App.getInstance().getActivityWatcher().hideFullscreenFragment(this);
    }

    @Nullable
    private DataHolder getDataHolder() {
        // The holder is resolved once and cached. It is looked up in the host fragment manager by
        // its class name and added only if absent. While isTransactionSave() is false and nothing
        // is cached, null is returned.
        if (mDataHolder == null && isTransactionSave()) {
            final Fragment fragment = getFragmentManager().findFragmentByTag(DataHolder.class.getName());
            if (fragment != null && fragment instanceof DataHolder) {
                mDataHolder = (DataHolder) fragment;
            } else {
                mDataHolder = new DataHolder();
                getFragmentManager()
                        .beginTransaction()
                        .add(mDataHolder, DataHolder.class.getName())
                        .commit();
            }
        }
        return mDataHolder;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: show was called on this instance before creation, so mSubscriber is set and
        // gets copied into the holder. After a configuration change, the new instance starts with
        // null and takes the subscriber back from the retained holder.
        final DataHolder holder = getDataHolder();
        if (holder != null) {
            if (mSubscriber != null) {
                holder.mSubscriber = mSubscriber;
            } else {
                mSubscriber = holder.mSubscriber;
            }
        } else {
            Timber.e("Null DataHolder in CarServerErrorFragment");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        return true;
    }

    /**
     * Transient data holder hosted in activity to keep status in fragment recreation cycles.
     */
    public static class DataHolder extends Fragment {
        /**
         * Holds the same subscriber as the fragment's field; it lives here because this fragment
         * keeps its instance across configuration changes.
         */
        private Subscriber<? super Boolean> mSubscriber;

        /**
         * Constructor that set {@literal setRetainInstance(true)} to be kept during all device
         * configuration changes.
         */
        public DataHolder() {
            setRetainInstance(true);
        }
    }
}
