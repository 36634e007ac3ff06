/*
 * RecyclerView adapter that joins several SectionAdapters into one list. It puts a title row
 * before each non-empty section that has a title and, when dividers are on, a divider row between
 * non-empty sections. When a section is added, its own view types are remapped to unique global
 * types, so sections may reuse the same local numbers. getSectionIndex turns a list position into
 * a section and a local position; getSectionByType turns a global type back into a section and a
 * local type. Negative types are reserved for title, divider and fallback rows, and any change in
 * a section refreshes the whole list.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.DividerViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.InvisibleEasterEggViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.TitleViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;

import timber.log.Timber;

public class SettingsAdapter extends RecyclerView.Adapter implements SectionAdapter.SectionChangeListener {

    /**
     * Invisible easter egg position type
     */
    private static final int INVISIBLE_EASTER_EGG_TYPE = -666;
    /**
     * Title position type
     */
    private static final int TITLE_POSITION_TYPE = -1;
    /**
     * divider position type
     */
    private static final int DIVIDER_POSITION_TYPE = -2;

    /**
     * View type counter
     */
    private int mLastType = 0;
    /**
     * Adapter holder
     */
    private final ArrayList<SectionAdapter> mSectionAdapters = new ArrayList<>();
    /**
     * Maps each section's own view types to the view types of this adapter
     */
    private final Hashtable<SectionAdapter, Hashtable<Integer, Integer>> mTypeDictionary = new Hashtable<>();

    /**
     * When true, a divider row follows every non-empty section except the last one.
     */
    private final boolean mDividers;

    public SettingsAdapter(boolean dividers) {
        mDividers = dividers;
    }

    public synchronized void addSection(SectionAdapter adapter) {
        addSection(mSectionAdapters.size(), adapter);
    }

    public synchronized void addSection(int index, SectionAdapter adapter) {
        mSectionAdapters.add(index, adapter);
        adapter.addSectionChangeListener(this);

        Hashtable<Integer, Integer> localTypes = new Hashtable<>();
        int[] adapterTypes = adapter.getItemViewTypes();
        for (int localType : adapterTypes) {
            // mLastType only grows, so global types are never reused, even after a section is
            // removed. For example, a first section with local types {0,1} gets 0 and 1, and a
            // second section with {0} gets 2.
            localTypes.put(localType, mLastType);
            mLastType++;
        }

        mTypeDictionary.put(adapter, localTypes);

        notifyDataSetChanged();
    }

    public synchronized void removeSection(SectionAdapter adapter) {
        // A section that is not present is ignored, with no listener change and no refresh.
        if (mSectionAdapters.remove(adapter)) {
            adapter.removeSectionChangeListener(this);
            mTypeDictionary.remove(adapter);
            notifyDataSetChanged();
        }
    }

    public synchronized void removeSection(int index) {
        // Indices at or past the end are ignored.
        if (index < mSectionAdapters.size()) {
            removeSection(mSectionAdapters.get(index));
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TITLE_POSITION_TYPE:
                return new TitleViewHolder(parent);
            case DIVIDER_POSITION_TYPE:
                return new DividerViewHolder(parent);
            case INVISIBLE_EASTER_EGG_TYPE:
                return new InvisibleEasterEggViewHolder(parent);
            default:
                // Any non-reserved type belongs to a section; the section receives its own local
                // type, not the global one.
                Pair<SectionAdapter, Integer> sectionInfo = getSectionByType(viewType);
                if (sectionInfo != null) {
                    return sectionInfo.first.onCreateViewHolder(parent, sectionInfo.second);
                }
                // If no section owns the type, an empty fallback row is shown instead of failing.
                return new InvisibleEasterEggViewHolder(parent);
        }
    }

    @SuppressWarnings("unchecked") @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider and fallback rows carry no data to bind.
        if (holder instanceof InvisibleEasterEggViewHolder || holder instanceof DividerViewHolder) {
            return;
        }

        Pair<SectionAdapter, Integer> sectionInfo = getSectionIndex(position);
        if (sectionInfo != null) {
            // For a title row, getSectionIndex returns TITLE_POSITION_TYPE as the second value, so
            // the section's title is bound rather than an item.
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind(sectionInfo.first.getSectionTitle());
            } else {
                sectionInfo.first.onBindViewHolder(holder, sectionInfo.second);
            }
        }
    }

    /**
     * Empty sections add nothing, not even a title. For example, with dividers on, section A
     * (titled, 2 items) and section B (untitled, 3 items) give 1+2+1 + 3+1 = 8, and the trailing
     * divider is then removed, which leaves 7.
     */
    @Override public int getItemCount() {
        int count = 0;
        for (SectionAdapter adapter : mSectionAdapters) {
            int adapterCount = adapter.getItemCount();
            if (adapterCount > 0) {
                if (adapter.getSectionTitle() != null) {
                    count++;
                }

                count += adapterCount;

                if (mDividers) {
                    count++;
                }
            }
        }

        // The count > 0 check keeps an empty list at zero instead of -1.
        if (mDividers && count > 0) {
            count--;
        }

        return count;
    }

    @Override public int getItemViewType(int position) {
        Pair<SectionAdapter, Integer> sectionInfo = getSectionIndex(position);
        if (sectionInfo != null) {
            // The second value is either a reserved negative marker or a position local to the
            // section.
            switch (sectionInfo.second) {
                case TITLE_POSITION_TYPE:
                case DIVIDER_POSITION_TYPE:
                    return sectionInfo.second;
                default:
                    // The local position becomes the section's local view type, which is then
                    // looked up to get the global type assigned in addSection.
                    return mTypeDictionary.get(sectionInfo.first).get(sectionInfo.first.getItemViewType(sectionInfo.second));
            }
        }

        return INVISIBLE_EASTER_EGG_TYPE;
    }

    @Nullable private synchronized Pair<SectionAdapter, Integer> getSectionByType(int type) {
        // Linear scan over every section and every mapped type; it returns the section and the
        // local type that map to this global type.
        for (SectionAdapter adapter : mTypeDictionary.keySet()) {
            Hashtable<Integer, Integer> dictionary = mTypeDictionary.get(adapter);
            for (Integer key : dictionary.keySet()) {
                Integer value = dictionary.get(key);
                if (value == type) {
                    return new Pair<>(adapter, key);
                }
            }
        }

        Timber.wtf("Could not find Section byt type");
        return null;
    }

    /**
     * Walks the sections in the same order and with the same skip rules as getItemCount. In the
     * example above, position 4 skips A's title (3 left), A's 2 items (1 left) and A's divider (0
     * left), then lands on B at local position 0.
     */
    @Nullable private Pair<SectionAdapter, Integer> getSectionIndex(int position) {
        for (SectionAdapter adapter : mSectionAdapters) {
            int count = adapter.getItemCount();
            if (count > 0) {
                if (adapter.getSectionTitle() != null) {
                    if (position == 0) {
                        return new Pair<>(adapter, TITLE_POSITION_TYPE);
                    } else {
                        position--;
                    }
                }

                if (position < count) {
                    return new Pair<>(adapter, position);
                } else {
                    position -= count;
                }

                if (mDividers) {
                    if (position == 0) {
                        return new Pair<>(adapter, DIVIDER_POSITION_TYPE);
                    } else {
                        position--;
                    }
                }
            }
        }

        // Reached for positions past the last row; the caller treats null as a fallback row.
        Timber.wtf("Section index position error?! count: %d position: %d", getItemCount(), position);
        return null;
    }

    /**
     * Any item change in any section refreshes the whole list, not just that section's range.
     */
    @Override public void onSectionChanged(SectionAdapter adapter) {
        notifyDataSetChanged();
    }
}
