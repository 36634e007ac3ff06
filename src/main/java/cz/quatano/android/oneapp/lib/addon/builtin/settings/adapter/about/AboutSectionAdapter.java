/*
 * Fills a settings section with two fixed rows, each showing a title and a text line from string
 * resources and opening a web address when tapped. Both rows use the single view type 0 and a
 * TwoRowsViewHolder. Position 0 gets the author strings and every other position gets the
 * development strings.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.TwoRowsViewHolder;

/**
 * Display legal information.
 */

public class AboutSectionAdapter extends SectionAdapter {


    /**
     * Used while binding to read strings, and later inside the click handlers to look up the
     * package manager and start the activity.
     */
    @NonNull
    private final Context mContext;

    public AboutSectionAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public String getSectionTitle() {
        return mContext.getString(R.string.settings_about);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoRowsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TwoRowsViewHolder) {
            String title;
            String text;
            String url;
            // Only positions 0 and 1 occur because getItemCount returns 2; any other position
            // would also get the development row.
            if (position == 0) {
                title = mContext.getString(R.string.author);
                text = mContext.getString(R.string.skoda);
                url = mContext.getString(R.string.skoda_web);
            } else {
                title = mContext.getString(R.string.development);
                text = mContext.getString(R.string.eman);
                url = mContext.getString(R.string.eman_web);
            }
            // Prepare intent for open detail
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a plain Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; without it the call throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));

            ((TwoRowsViewHolder) holder).bind(title, text, (v) -> {
                // resolveActivity returns null when no installed app can open the URL, so the tap
                // then does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
