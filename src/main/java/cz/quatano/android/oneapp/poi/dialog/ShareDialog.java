/*
 * Lets the user choose an app to hand a place to, either as text or as coordinates. showChooser
 * asks ShareHelper for the matching options and packs them, with the text and coordinates, into
 * arguments. It then shows this fullscreen paged grid in CAR mode or a list dialog in other modes.
 * Both views wrap the same ShareAdapter, which holds the items, text, coordinates and a close
 * action. A tap calls shareToApplication, which builds an intent for the item's type, or passes
 * the coordinates to InfotainmentNavGuidanceDialog for the infotainment item.
 */
package cz.quatano.android.oneapp.poi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.analytics.ScreenNames;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.ui.RippleImageView;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.android.oneapp.poi.helper.ShareHelper;
import cz.quatano.android.oneapp.poi.model.ShareBundle;
import cz.quatano.android.oneapp.poi.model.ShareItem;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.util.ArrayList;

/**
 * CAR-mode fullscreen variant that shows the options on pages of up to eight slots through
 * SharePagerAdapter.
 */
public class ShareDialog extends AddonFullscreenDialog {

    //region ====================== FIELDS ======================

    public static final String TAG = "ShareDialog";
    /**
     * These argument keys are written by showChooser and read by both onViewCreated and
     * ShareAsDialog.
     */
    private static final String EXTRA_SUITABLE_APPS = "_items";
    private static final String EXTRA_DATA = "_data";
    private static final String EXTRA_LAT = "_lat";
    private static final String EXTRA_LON = "_lon";

    //endregion

    //region ====================== PUBLIC METHODS ======================

    public static void showChooser(final Context context, final String text, final double latitude, final double longitude, final boolean isAutoshare) {
        ShareBundle suitableApps = ShareHelper.createLimitedChooser(context, text, latitude, longitude, isAutoshare);

        // A null or empty option list stops here with a toast: no dialog opens and no CTA tag is
        // recorded.
        if (suitableApps.getOptions() == null || suitableApps.getOptions()
                .isEmpty()) {
            Toast.makeText(context, R.string.poi_no_app_for_navigation, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        Bundle arguments = new Bundle();
        // The options are copied into an ArrayList because putParcelableArrayList accepts only
        // that type, which also requires ShareItem to be Parcelable.
        arguments.putParcelableArrayList(EXTRA_SUITABLE_APPS, new ArrayList<>(suitableApps.getOptions()));
        arguments.putString(EXTRA_DATA, text);
        arguments.putDouble(EXTRA_LAT, latitude);
        arguments.putDouble(EXTRA_LON, longitude);

        Application app = Application.getInstance();

        // Every mode other than CAR gets the list dialog.
        if (Application.getInstance()
                .getApplicationMode() == ApplicationMode.CAR) {
            app.showFullscreenDialog(ShareDialog.class, arguments, null);
        } else {
            final DialogFragment dialog = new ShareAsDialog();
            dialog.setArguments(arguments);
            app.showFullscreenFragment(dialog, null);
        }

        // The tag is recorded after a dialog is shown, in either mode.
        CtaNames.tagCta(context, "poi", "navigate");
    }

    /**
     * Builds an intent aimed at the item's component. NORMAL items get ACTION_SEND with plain
     * text. The map-style items get ACTION_VIEW with a URI built from the coordinates; for
     * example, lat 50.08 and lon 14.42 give "geo:50.08,14.42".
     */
    static void shareToApplication(final ShareItem itm, final String text, final double lat, final double lon) {
        final Application app = Application.getInstance();
        Intent sendIntent = new Intent();
        sendIntent.setComponent(itm.getComponentName());
        switch (itm.getType()) {
            case NORMAL:
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                break;

            case GOOGLE_MAPS_NAVIGATE:
                sendIntent.setAction(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("google.navigation:q=" + lat + "," + lon));
                break;

            case SYGIC:
                sendIntent.setAction(Intent.ACTION_VIEW);
                // This URI puts longitude before latitude, separated by pipes.
                sendIntent.setData(Uri.parse("com.sygic.aura://coordinate|" + lon + "|" + lat + "|drive"));
                break;

            case GOOGLE_MAPS_GEO:
                sendIntent.setAction(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("geo:" + lat + "," + lon));
                break;

            case INFOTAINMENT:
                // The infotainment target needs no intent, so it returns before startActivity.
                InfotainmentNavGuidanceDialog.startInfotainmentNavigation(lat, lon);
                return;

            // Any other type keeps only the component and the flag set below, and is still
            // started.
            default:
                break;
        }

        // The intent is started from the Application context rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(sendIntent);
    }

    //endregion

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_car_mode_share_dialog,
                                container,
                                false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final VerticalPagerBundle mPager = view.findViewById(R.id.carViewPager);

        // Reads back the list that showChooser stored under this key.
        ArrayList<ShareItem> suitableApps = getArguments().getParcelableArrayList(EXTRA_SUITABLE_APPS);

        // The paged grid wraps the same ShareAdapter; its close action dismisses this fullscreen
        // dialog through Application.
        mPager.setAdapter(new SharePagerAdapter(new ShareAdapter(suitableApps, getArguments().getString(EXTRA_DATA), getArguments().getDouble(EXTRA_LAT), getArguments().getDouble(EXTRA_LON), () -> dismiss(Application.getInstance()))));


        // attach listener to the close button
        view.findViewById(R.id.close)
                .setOnClickListener(v -> dismiss(Application.getInstance()));
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_navigate_choose";
    }

    public static class ShareAsDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Inflating with a root attaches the layout, so v is the new FrameLayout with the
            // layout as its child, and that frame becomes the dialog's view.
            final View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.poi_dialog_share, new FrameLayout(getActivity()));

            final RecyclerView mRecyclerView = v.findViewById(R.id.recyclerView);

            ArrayList<ShareItem> suitableApps = getArguments().getParcelableArrayList(EXTRA_SUITABLE_APPS);

            // The close action is dismissAllowingStateLoss, so a tap can still close the dialog
            // after state has been saved.
            final ShareAdapter adapter = new ShareAdapter(suitableApps, getArguments().getString(EXTRA_DATA), getArguments().getDouble(EXTRA_LAT), getArguments().getDouble(EXTRA_LON), this::dismissAllowingStateLoss);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);

            // The screen is tagged each time the dialog is created, but only when a context is
            // available.
            if (getContext() != null) {
                ScreenNames.tagScreen(getContext(), "appmode_navigate_choose");
            }

            return new AlertDialog.Builder(getActivity()).setView(v)
                    .create();
        }
    }

    /**
     * Holds the share targets plus the text, coordinates and close action that every tap needs.
     * SharePagerAdapter reads its fields and getItem directly rather than binding rows.
     */
    static class ShareAdapter extends RecyclerView.Adapter<ShareItemHolder> {
        ArrayList<ShareItem> items = new ArrayList<>();
        String mText;
        double mLat;
        double mLon;
        Runnable mOnClickAction;

        public ShareAdapter(final ArrayList<ShareItem> items, final String text, final double lat, final double lon, final Runnable onClickAction) {
            this.items = items;
            this.mText = text;
            this.mLat = lat;
            this.mLon = lon;
            this.mOnClickAction = onClickAction;
        }

        @Override
        public ShareItemHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            return new ShareItemHolder(inflater.inflate(R.layout.poi_dialog_share_view, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(final ShareItemHolder viewHolder, final int i) {
            final ShareItem itm = getItem(i);
            // List rows share first and then run the close action; the paged grid runs the same
            // two steps in the opposite order.
            viewHolder.bind(itm, v -> {
                shareToApplication(itm, mText, mLat, mLon);
                // The close action is optional; a null value just skips it.
                if (mOnClickAction != null) {
                    mOnClickAction.run();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        ShareItem getItem(final int i) {
            return items.get(i);
        }
    }

    static class ShareItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View layout;

        public ShareItemHolder(final View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            // The click listener goes on the view with id layout, not on the holder's root view.
            layout = itemView.findViewById(R.id.layout);
        }

        public void bind(final ShareItem itm, final View.OnClickListener onClickListener) {
            this.icon.setImageDrawable(itm.getIcon(icon.getContext()));
            this.name.setText(itm.getName());
            this.layout.setOnClickListener(onClickListener);
        }
    }

    static class SharePagerAdapter extends PagerAdapter {
        /**
         * Must match the number of id pairs in PAGE_ITEMS_KEYS: pageItems is sized by this
         * constant but filled by looping over that array's length.
         */
        private static final int PAGE_ITEMS = 8;

        private final ShareAdapter mAdapter;

        /**
         * Image and text view ids for each slot of poi_car_mode_share_page, in display order.
         */
        private static final int[][] PAGE_ITEMS_KEYS = new int[][]{
                {R.id.img_01, R.id.txt_01},
                {R.id.img_02, R.id.txt_02},
                {R.id.img_03, R.id.txt_03},
                {R.id.img_04, R.id.txt_04},
                {R.id.img_05, R.id.txt_05},
                {R.id.img_06, R.id.txt_06},
                {R.id.img_07, R.id.txt_07},
                {R.id.img_08, R.id.txt_08}
        };

        public SharePagerAdapter(final ShareAdapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public int getCount() {
            // The page count rounds up. For 10 items, 10 / 8.0 = 1.25, which gives 2 pages; 0
            // items gives 0 pages.
            return (int) Math.ceil(mAdapter.getItemCount() / ((double) PAGE_ITEMS));
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            final LayoutInflater inflater = LayoutInflater.from(collection.getContext());
            final View layout = inflater.inflate(R.layout.poi_car_mode_share_page, collection, false);
            // A PagerAdapter adds its page view itself; the same view is returned and later
            // matched by isViewFromObject.
            collection.addView(layout);

            final PageItem[] pageItems = new PageItem[PAGE_ITEMS];
            for (int i = 0; i < PAGE_ITEMS_KEYS.length; i++) {
                pageItems[i] = new PageItem(layout, PAGE_ITEMS_KEYS[i][0], PAGE_ITEMS_KEYS[i][1]);
            }

            // Example with 10 items on page 1: startPosition is 8 and endPosition is min(16, 10) =
            // 10. Slots 0 and 1 get items 8 and 9, and slots 2 to 7 are blanked.
            int startPosition = position * PAGE_ITEMS;
            int endPosition = Math.min(startPosition + PAGE_ITEMS, mAdapter.getItemCount());

            for (int i = 0; i < pageItems.length; i++) {
                int currentPosition = startPosition + i;
                ShareItem itm = null;
                View.OnClickListener clickListener = null;
                if (currentPosition < endPosition) {
                    // itm1 is a final copy for the lambda, because itm is assigned more than once
                    // and so cannot be captured.
                    final ShareItem itm1 = itm = mAdapter.getItem(currentPosition);
                    clickListener = v -> {
                        if (mAdapter.mOnClickAction != null) {
                            mAdapter.mOnClickAction.run();
                        }
                        shareToApplication(itm1, mAdapter.mText, mAdapter.mLat, mAdapter.mLon);
                    };
                }
                pageItems[i].bind(itm, clickListener);
            }

            return layout;
        }

        @Override
        public void destroyItem(final ViewGroup collection, final int position, final Object view) {
            // The object from instantiateItem is the page view itself, so it can be removed
            // directly.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /**
     * One image-and-label slot on a share page.
     */
    static class PageItem {
        final RippleImageView mImg;
        final TextView mTxt;

        PageItem(final View page, final int imgId, final int txtId) {
            this.mImg = page.findViewById(imgId);
            this.mTxt = page.findViewById(txtId);
        }

        /**
         * A null item blanks the slot. The image becomes INVISIBLE, so it still holds its place in
         * the layout, and the text and both listeners are cleared.
         */
        void bind(@Nullable final ShareItem itm, final View.OnClickListener listener) {
            if (itm != null) {
                mImg.setVisibility(View.VISIBLE);
                mImg.setImageDrawable(itm.getIcon(mImg.getContext()));
                mTxt.setText(itm.getName());

                // With an item, a tap on either the image or the label triggers the same listener.
                if (listener != null) {
                    mImg.setOnClickListener(listener);
                    mTxt.setOnClickListener(listener);
                }
            } else {
                mImg.setVisibility(View.INVISIBLE);
                mImg.setOnClickListener(null);
                mTxt.setText(null);
                mTxt.setOnClickListener(null);
            }
        }
    }

}
