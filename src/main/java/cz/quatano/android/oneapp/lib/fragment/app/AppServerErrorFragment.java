/*
 * Shows a server error full screen through the activity watcher and turns the user's choice into
 * one Boolean for the subscriber given to show. The positive button emits true. The negative
 * button and back both emit false, and each choice then hides the fragment. show stores the title
 * and message as arguments, which onCreateView reads when the view is built. If the watcher cannot
 * show the fragment, false is emitted at once.
 */
package cz.quatano.android.oneapp.lib.fragment.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
 * AppMode fragment which shows server error with two options to choose from: try again or
 * cancel. The choice is emitted through the {@link Subscriber} passed to
 * {@link #show(String, String, Subscriber)}.
 */
public class AppServerErrorFragment extends AppBaseFragment implements ServerErrorResolver {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private Subscriber<? super Boolean> mSubscriber;

    @Override
    public void show(@Nullable String title,
                     @NonNull String message,
                     @NonNull Subscriber<? super Boolean> subscriber) {
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        // The arguments are set before the fragment is handed to the watcher, so onCreateView
        // finds the title and message there.
        setArguments(args);
        // The subscriber lives only in this field, not in the arguments. A fragment recreated
        // after a restore has none, so its buttons reach answer with null and only log.
        mSubscriber = subscriber;
        // Without an activity to show it in, the answer is "don't repeat".
        if (!App.getInstance().getActivityWatcher().showFullscreenFragment(this, null)) {
            answer(false);
        }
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
        final String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        final String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;

        final View root = inflater.inflate(R.layout.app_fragment_server_error, group, false);
        final TextView titleView = root.findViewById(R.id.txt_title);
        // A null or empty title falls back to the generic server error title. The message is shown
        // as given.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.server_error_title);
        } else {
            titleView.setText(title);
        }
        ((TextView) root.findViewById(R.id.txt_message)).setText(message);

        // The answer goes out before hide, so the subscriber has its value before the fragment is
        // taken down.
        root.findViewById(R.id.btn_positive).setOnClickListener(view -> {
            answer(true);
            hide();
        });
        root.findViewById(R.id.btn_negative).setOnClickListener(view -> {
            answer(false);
            hide();
        });
        return root;
    }

    /**
     * Emits the answer once; later answers are dropped.
     */
    private void answer(boolean repeat) {
        // The field is cleared before onNext. A second click, or back after a click, then finds
        // null and only logs, so the subscriber gets exactly one value and one completion.
        if (mSubscriber != null) {
            final Subscriber<? super Boolean> subscriber = mSubscriber;
            mSubscriber = null;
            subscriber.onNext(repeat);
            subscriber.onCompleted();
        } else {
            Timber.e("Null subscriber in AppServerErrorFragment");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back answers like cancel.
        answer(false);
        hide();
        // Returning true tells BaseCoreFragment.onBackPressedChildFragments that the press was
        // consumed.
        return true;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        // Null leaves this screen untagged in BaseCoreFragment.onViewCreated.
        return null;
    }
}
