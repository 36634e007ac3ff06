/*
 * Builds an Android Auto screen in code: a stop button, a "run in a loop" checkbox, and a list of
 * the asset files under "fake_mib". Tapping an entry starts an AssetsRide replay of that file. The
 * stop button stops the current ride, and its label and enabled state mirror
 * AssetsRide.getActualRide(). Between onStart and onStop the screen listens to the MIB data
 * client, and on each client state change it refreshes the button on the main thread.
 * showHeadsUpNotification draws a thumbnail and posts a heads-up car notification under a fixed
 * id.
 */
package dev.addon.fakemib.screen.auto;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.apps.auto.sdk.notification.CarNotificationExtender;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import dev.addon.R;
import dev.addon.fakemib.FakeMibApp;
import dev.addon.fakemib.task.AssetsRide;

import java.io.IOException;

import timber.log.Timber;

@SuppressWarnings("unused")
public class FakeMibAutoScreen extends AutoAddonScreen implements ClientStateListener {

    /**
     * Assigned in onCreateView and cleared in onDestroyView. Code that runs later must check it
     * for null.
     */
    private Button mStopButton;
    /**
     * Posting again with the same id replaces the earlier notification rather than stacking a new
     * one.
     */
    private static final int ONEAPP_NOTIFICATION_HEADS_UP_ID = 2;
    private static final int ONEAPP_NOTIFICATION_ID = 1;

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public int getScreenTitle() {
        return R.string.dev_fake_mib;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDimension already returns pixels scaled by the density.
        int leftPadding = (int) (getResources().getDimension(
                R.dimen.android_auto_start_padding));
        // The cast drops any fraction of the float pixel value, for example 20.75 becomes 20.
        int rightPadding = (int) (getResources().getDimension(
                R.dimen.android_auto_end_padding_small));

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(leftPadding, 0, rightPadding, 0);

        mStopButton = new Button(getContext());
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetsRide.stopAssetsRide();
            }
        });
        // This must run after mStopButton is assigned. If a ride is already running when the
        // screen opens, the button starts out enabled with its name.
        setupStopButton();

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText("run in a loop");
        checkBox.setTextColor(getResources().getColor(R.color.white));
        // The checkbox is read when a list item is tapped, not here, so toggling it only affects
        // the next ride started.
        checkBox.setChecked(false);

        ListView listView = new ListView(getContext());

        try {
            // list returns names relative to "fake_mib", which is why the click handler adds the
            // prefix back. If this throws, the list is left without an adapter and shows nothing.
            String [] items = getContext().getAssets().list("fake_mib");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),  R.layout.simple_list_item_1, items);
            listView.setAdapter(adapter);
            // A tapped item such as "a.json" becomes the asset path "fake_mib/a.json". The replay
            // loops if the checkbox is ticked at tap time.
            listView.setOnItemClickListener((parent, view, position, id) -> AssetsRide.startAssetsRide(5000, "fake_mib/" + adapter.getItem(position), checkBox.isChecked()));
        } catch (IOException e) {
            Timber.e(e, "Oh Shit! Could not access fake_mib in assets");
        }

        // The button and checkbox wrap their content, and weight 1.0 gives the list the remaining
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        root.addView(mStopButton, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(checkBox, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, params);
        return root;
    }

    @Override
    public void onEditAvailabilityChanged(boolean editAvailable) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the release in onStop, so callbacks only arrive while the screen is started.
        FakeMibApp.getInstance().getMibDataClient().addClientStateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        FakeMibApp.getInstance().getMibDataClient().releaseClientStateListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the reference lets the destroyed view be collected, and it marks the view as
        // gone for onStateChanged.
        mStopButton = null;
    }

    private void setupStopButton() {
        // A non-null name enables the button as "Stop <name>". Null disables it with a prompt
        // instead.
        String ride = AssetsRide.getActualRide();
        if (ride != null) {
            mStopButton.setEnabled(true);
            mStopButton.setText("Stop " + ride);
        } else {
            mStopButton.setEnabled(false);
            mStopButton.setText("start something first");
        }
    }

    @Override
    public void onStateChanged(ClientState state) {
        // Views may only be touched on the main thread, so the refresh is posted there. The null
        // check covers a post that runs after onDestroyView.
        ThreadUtils.runOnMainThread(() -> {
            if (mStopButton != null) {
                setupStopButton();
            }
        }, null);
    }

    private void showHeadsUpNotification(@StringRes int title) {
        // getDimensionPixelSize rounds to whole pixels, as the bitmap size must be an int.
        final int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.auto_thumbnail_size);
        final int thumbnailMargin = getResources().getDimensionPixelSize(R.dimen.auto_thumbnail_margin);

        Bitmap b = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        // Create the thumbnail that appears in Android Auto.
        BitmapDrawable icon = (BitmapDrawable) (getResources().getDrawable(R.drawable.ic_oneapp_auto));
        // The icon is inset by the margin on every side. For example, size 64 and margin 8 give
        // bounds 8..56, a 48-pixel icon centred in the bitmap.
        icon.setBounds(thumbnailMargin, thumbnailMargin, thumbnailSize - thumbnailMargin, thumbnailSize - thumbnailMargin);
        icon.draw(canvas);

        CarNotificationExtender extender = new CarNotificationExtender.Builder()
                .setTitle(getResources().getString(title))
                .setSubtitle(getResources().getString(R.string.app_name))
                .setThumbnail(b)
                .setActionIconResId((R.mipmap.auto_skoda_app_sample))
                .setActionIconResId(R.drawable.auto_notification)
                .setShouldShowAsHeadsUp(true)
                .build();

        Notification notification = new NotificationCompat.Builder(getContext())
                .setSmallIcon(R.drawable.auto_notification)
                .setContentText(getResources().getString(R.string.auto_notification_text_recording))
                .extend(extender)
                .build();
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getContext());
        managerCompat.notify(ONEAPP_NOTIFICATION_HEADS_UP_ID, notification);
    }
}
