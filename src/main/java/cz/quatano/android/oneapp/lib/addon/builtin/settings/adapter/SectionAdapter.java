package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.HashSet;

/** Single section adapter */
public abstract class SectionAdapter {

    /**
     * Listener holder
     */
    private final HashSet<SectionChangeListener> mListeners = new HashSet<>();

    /**
     * Invokes onSectionChanged from all section listeners
     */
    public void notifyDatasetChanged() {
        // Sections must call this after changing their item count, types or title. The outer
        // adapter computes positions from these values live.
        for (SectionChangeListener adapter : mListeners) {
            adapter.onSectionChanged(this);
        }
    }

    /**
     * Add section change listener
     *
     * @param listener listeners
     */
    public void addSectionChangeListener(SectionChangeListener listener) {
        // The set ignores duplicates, so a listener is notified once per change, and one removal
        // detaches it.
        mListeners.add(listener);
    }

    /**
     * Remove section change listener
     *
     * @param listener listener
     */
    public void removeSectionChangeListener(SectionChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Get item view type
     *
     * @param position position
     */
    public abstract int getItemViewType(int position);

    /**
     * Returns list of all item view types
     */
    public abstract int[] getItemViewTypes();

    /**
     * Creates a new {@link RecyclerView.ViewHolder} by {@link RecyclerView.Adapter#getItemViewType(int)} return value
     * @param parent the parent that will host the view
     * @param viewType view type
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds data to existing {@link RecyclerView.ViewHolder} in viewType range
     *
     * @param holder view holder
     * @param position position
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Number of items in the adapter */
    public abstract int getItemCount();

    /** Section title */
    public abstract String getSectionTitle();

    /** Section listener */
    public interface SectionChangeListener {
        /**
         * Receives the section that changed, so one listener can serve several sections.
         */
        void onSectionChanged(SectionAdapter adapter);
    }
}
