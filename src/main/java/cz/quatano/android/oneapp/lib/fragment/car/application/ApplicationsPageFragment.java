/*
 * Shows one launcher page of at most three app cards, built from an array of screen class names
 * kept in the fragment arguments. The view starts as a loader frame, and the real layout is
 * inflated off the main thread. When that layout is ready, updateView fills the three containers,
 * keeping a card whose component and disabled flags are unchanged and rebuilding or clearing it
 * otherwise. New names arrive through update, and disable flags through the two listener
 * callbacks; each re-runs updateView, which does nothing until the layout exists. Clicks open the
 * component's screen, and subclasses may override the layout or the click action.
 */
package cz.quatano.android.oneapp.lib.fragment.car.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.AsyncLayoutInflater;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.widget.AppCardBase;

import java.util.List;

/**
 * This fragment represents a page in Car apps launcher. There are 3 apps in the page at most.
 */
public class ApplicationsPageFragment extends CarBaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage,
        CarActivity.AddonBehaviorChangeListener {

    /**
     * Argument key for the class-name array, which updateView reads back on every pass, so the
     * names survive fragment recreation.
     */
    private static final String INTENTS_KEY = "intents";

    /**
     * Matches the three container ids looked up after inflation, since updateView indexes
     * mContainers from 0 to this bound.
     */
    public static final int LAUNCHERS_PER_SCREEN = 3;

    private FrameLayout[] mContainers;
    private ProgressBar mProgressBar;
    /**
     * Set in onDestroyView so that an inflation finishing after the view is gone does not attach
     * views or touch cleared fields.
     */
    private boolean mDestroyView;
    /**
     * Current disable flags from the activity, applied to each card's enabled state and recorded
     * in its tags so a later pass can see what changed.
     */
    private boolean mDisableMibLaunchers;
    private boolean mDisableEditLaunchers;

    public static ApplicationsPageFragment newInstance(final @Nullable String[] intents) {
        ApplicationsPageFragment fragment = new ApplicationsPageFragment();
        setupInstance(fragment, intents);
        return fragment;
    }

    protected static void setupInstance(final ApplicationsPageFragment fragment,
                                        final @Nullable String[] intents) {
        // The array may be null, which updateView treats as "not loaded yet": all cards are
        // cleared and the progress bar stays visible.
        fragment.getArguments().putStringArray(INTENTS_KEY, intents);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        final FrameLayout view =
            (FrameLayout) inflater.inflate(R.layout.car_fragment_async_page_loader, container, false);

        mDestroyView = false;

        final ApplicationsPageFragment self = this;

        // Inflation runs in the background and the listener is called on the main thread, so the
        // fragment may be destroyed in between.
        final AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(inflater.getContext());
        asyncLayoutInflater.inflate(getLayoutId(), view, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@android.support.annotation.NonNull View inflatedView, int i, @Nullable ViewGroup viewGroup) {
                if (self.mDestroyView) {
                    return;
                }
                self.mContainers = new FrameLayout[]{
                        (FrameLayout) inflatedView.findViewById(R.id.first),
                        (FrameLayout) inflatedView.findViewById(R.id.second),
                        (FrameLayout) inflatedView.findViewById(R.id.third),
                };
                // The progress bar belongs to the outer loader frame, not to the newly inflated
                // layout.
                self.mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

                // Index 0 puts the content below the progress bar in the frame's drawing order;
                // viewGroup is the loader frame passed as parent.
                viewGroup.addView(inflatedView, 0);
                // Picks up any names or flags that were set while inflation was still running.
                self.updateView();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {

        mDestroyView = true;

        super.onDestroyView();

        mContainers = null;
        mProgressBar = null;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.car_fragment_choose_favorite_page;
    }

    private void updateView() {

        // Null before async inflation completes and after onDestroyView.
        if (mContainers == null) {
            return;
        }

        String[] intents = getArguments().getStringArray(INTENTS_KEY);

        if (intents == null) {
            for (FrameLayout container : mContainers) {
                container.removeAllViews();
            }
        } else {
            mProgressBar.setVisibility(View.GONE);

            for (int i = 0; i < LAUNCHERS_PER_SCREEN; i++) {

                // Slots past the array end get null and are emptied; with two names, the third
                // container is cleared.
                final String screenClass = i < intents.length ? intents[i] : null;

                FrameLayout container = mContainers[i];
                // Each container holds at most one card, as its first child.
                AppCardBase card = (AppCardBase) container.getChildAt(0);

                final CarScreenComponent currentComponent =
                        card != null ? (CarScreenComponent) card.getTag(R.id.tag_entry) : null;

                final Boolean currentDisabledMib =
                        card != null ? (Boolean) card.getTag(R.id.tag_disabled_mib) : null;
                // A missing tag counts as false, so a fresh card matches when both disable flags
                // are off.
                final Boolean disabledMib = currentDisabledMib != null && currentDisabledMib;

                final Boolean currentDisabledEdit =
                        card != null ? (Boolean) card.getTag(R.id.tag_disabled_edit) : null;
                final Boolean disabledEdit = currentDisabledEdit != null && currentDisabledEdit;

                CarScreenComponent component = null;
                if (screenClass != null) {
                    List<CarScreenComponent> opt = App.getInstance().getAddonManager().getCarScreenManager()
                            .findComponents(screenClass);
                    // A slot gets a component only when exactly one matches; none or several
                    // matches leave the slot empty.
                    if (opt != null && opt.size() == 1) {
                        component = opt.get(0);
                    }
                }

                // Nothing changed for this slot, so the existing card and its listener are kept.
                if (equals(currentComponent, component)
                        && disabledMib == mDisableMibLaunchers
                        && disabledEdit == mDisableEditLaunchers) {
                    continue;
                }

                if (component != null) {
                    // A change in flags alone reuses the card; a new card is created only when
                    // there is no card or the component differs.
                    if (card == null || !equals(currentComponent, component)) {

                        container.removeAllViews();
                        card = component.createAppCardView(container);

                        card.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The listener reads the tags at click time, so it sees flags
                                // written by later passes rather than values from when the card
                                // was created.
                                final CarScreenComponent component =
                                        (CarScreenComponent) v.getTag(R.id.tag_entry);

                                final Boolean disabledMib = (Boolean) v.getTag(R.id.tag_disabled_mib);
                                final Boolean isDisabledMib = disabledMib != null && disabledMib;

                                final Boolean disabledEdit = (Boolean) v.getTag(R.id.tag_disabled_edit);
                                final Boolean isDisabledEdit = disabledEdit != null && disabledEdit;

                                // Blocks the click under the same rule as the isDisabled check
                                // below: MIB-only with MIB launchers disabled, or edit-only with
                                // edits disabled.
                                if ((!isDisabledMib || !component.isMibOnly())
                                        && (!isDisabledEdit || !component.isEditOnly())) {

                                    onLauncherClick(component);
                                }
                            }
                        });
                        card.setTag(R.id.tag_entry, component);
                    }

                    final boolean isDisabled = (mDisableMibLaunchers && component.isMibOnly())
                            || (mDisableEditLaunchers && component.isEditOnly());
                    card.setEnabled(!isDisabled);

                    // Stored so that the next pass can compare them and the click listener can
                    // read them.
                    card.setTag(R.id.tag_disabled_mib, mDisableMibLaunchers);
                    card.setTag(R.id.tag_disabled_edit, mDisableEditLaunchers);
                } else if (card != null) {
                    // No component now but an old card remains, so the slot is emptied.
                    container.removeAllViews();
                }
            }
        }
    }

    /**
     * Compares by screen class name: two nulls are equal, and a single null never equals a
     * component.
     */
    protected boolean equals(@Nullable final CarScreenComponent component1,
                             @Nullable final CarScreenComponent component2) {
        if (component1 == null && component2 == null) {
            return true;
        }

        if (component1 != null && component2 != null) {
            return TextUtils.equals(
                    component1.getScreenClass().getName(),
                    component2.getScreenClass().getName());
        }

        return false;
    }

    protected void onLauncherClick(final CarScreenComponent component) {

        if (getCarActivity() == null) {
            return;
        }

        // ACTION_MAIN intent aimed at the component's screen class, started through the addon
        // manager rather than by this fragment.
        final Intent intent = new Intent(getContext(), component.getScreenClass()).setAction(Intent.ACTION_MAIN);
        App.getInstance().getAddonManager().startScreen(intent);
    }

    @Override
    public <D> void update(D data) {
        // Data of any other type is ignored.
        if (String[].class.isInstance(data)) {
            String[] intents = (String[]) data;
            setupInstance(this, intents);
            updateView();
        }
    }

    @Override
    public void onDisableMibOnlyAddons(final boolean disable) {
        mDisableMibLaunchers = disable;
        updateView();
    }

    @Override
    public void onDisableEdits(final boolean disable) {
        mDisableEditLaunchers = disable;
        updateView();
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }
}
