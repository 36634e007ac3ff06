/*
 * Shows and edits a fuel-station search filter inside a car-mode tab: fuel type, whether to search
 * from the current position or a typed place, that place's text, and a search radius. The filter
 * comes from CleverTankenManager in onCreate but is drawn only once onCreateView has built the
 * ViewHolder, because updateFilterView returns early while mViews is null. When the fragment
 * pauses, applyFilter copies the widget state back into the filter. If anything differs, the
 * filter is stored, a settings broadcast goes out and the baseline copy is refreshed. Between
 * onStart and onStop an edit broadcast enables or disables the place field.
 */
package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.SearchFilter;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.EditBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.SettingsBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.tools.WindowHelper;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views.MirrorLinkRadioButton;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views.MirrorLinkRadioGroup;
import cz.beldavik.oneapp.clevertanken.screen.car.CarScreen;

import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

import java.util.Locale;

public class MirrorLinkSettingsFragment extends CarModeTabContent {

    public static final String TAG = "MirrorLinkSettingsFragment";

    //region --------- ViewHolder ------------------------------------------------------
    private static class ViewHolder {
        MirrorLinkRadioGroup rgSpritsorte;
        MirrorLinkRadioButton rbDiesel;
        MirrorLinkRadioButton rbSuperE10;
        MirrorLinkRadioButton rbSuperE5;
        MirrorLinkRadioButton rbSuperPlus;
        MirrorLinkRadioButton rbPremiumDiesel;
        MirrorLinkRadioButton rbLkwDiesel;
        MirrorLinkRadioButton rbErdgas;
        MirrorLinkRadioButton rbBioethanol;
        MirrorLinkRadioButton rbAdBlue;
        MirrorLinkRadioGroup rgFilter;
        MirrorLinkRadioButton rbAktuellerStandort;
        MirrorLinkRadioButton rbFestgelegterOrt;
        EditText etFestgelegterOrt;
        TextView tvSuchradius;
        SeekBar sbSuchradius;


        /**
         * Every lookup is cast to a concrete type, so a layout whose id points at a different
         * widget class fails here with a ClassCastException rather than later.
         */
        public ViewHolder(View view) {
            rgSpritsorte = (MirrorLinkRadioGroup) view.findViewById(R.id.rg_spritsorte);
            rbDiesel = (MirrorLinkRadioButton) view.findViewById(R.id.rb_diesel);
            rbSuperE10 = (MirrorLinkRadioButton) view.findViewById(R.id.rb_super_e10);
            rbSuperE5 = (MirrorLinkRadioButton) view.findViewById(R.id.rb_super_e5);
            rbSuperPlus = (MirrorLinkRadioButton) view.findViewById(R.id.rb_super_plus);
            rbPremiumDiesel = (MirrorLinkRadioButton) view.findViewById(R.id.rb_premium_diesel);
            rbLkwDiesel = (MirrorLinkRadioButton) view.findViewById(R.id.rb_lkw_diesel);
            rbErdgas = (MirrorLinkRadioButton) view.findViewById(R.id.rb_erdgas);
            rbBioethanol = (MirrorLinkRadioButton) view.findViewById(R.id.rb_bioethanol);
            rbAdBlue = (MirrorLinkRadioButton) view.findViewById(R.id.rb_adblue);
            rgFilter = (MirrorLinkRadioGroup) view.findViewById(R.id.rg_filter);
            rbAktuellerStandort = (MirrorLinkRadioButton) view.findViewById(R.id.rb_aktueller_standort);
            rbFestgelegterOrt = (MirrorLinkRadioButton) view.findViewById(R.id.rb_festgelegter_ort);
            etFestgelegterOrt = (EditText) view.findViewById(R.id.et_festgelegter_ort);
            tvSuchradius = (TextView) view.findViewById(R.id.tvSuchradius);
            sbSuchradius = (SeekBar) view.findViewById(R.id.sb_suchradius);
        }
    }
    //endregion -- ViewHolder --------------------------------------------------------------------


    private SearchFilter mFilter;
    /**
     * Baseline snapshot that applyFilter compares against; it is always a copy, so edits to
     * mFilter never touch it.
     */
    private SearchFilter mStartFilter;

    private ViewHolder mViews;
    private CleverTankenManager mCleverTankenManager;

    /**
     * Registered in onStart and unregistered in onStop, so edit-availability changes reach the UI
     * only while the fragment is started.
     */
    final EditBroadcast.EditBroadcastReceiver mEditReceiver = new EditBroadcast.EditBroadcastReceiver() {
        @Override
        public void onEditChanged(boolean isAvailable) {
            updateMirrorLinkUI(isAvailable);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach already fetched the manager; it is fetched again here before the filter is
        // read. Because onCreate runs before onCreateView, mViews is still null at this point, so
        // setFilter only records the filter and its copy without touching any views.
        mCleverTankenManager = CleverTankenManager.getInstance(getContext());
        // Init filter
        setFilter(mCleverTankenManager.getSearchFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Apply changes in settings.
        if (applyFilter()) {
            SettingsBroadcast.sendSettingsChanged(getContext());
            mCleverTankenManager.storeFilter();
            // Resetting the baseline after a save means a later pause with no new edits returns
            // false and skips the save.
            mStartFilter = mFilter.copy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mirrorlink_fragment_settings, container, false);
        mViews = new ViewHolder(rootView);
        // init attaches listeners before it fills the widgets, so the radius label and field
        // highlight are refreshed as the values are set.
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes the parent fragment is a CarScreen; any other parent throws here.
        CarScreen carScreen = (CarScreen) getParentFragment();
        updateMirrorLinkUI(carScreen.isEditAvailable());

        EditBroadcast.register(getContext(), mEditReceiver);
    }

    @Override
    public void onStop() {
        EditBroadcast.unregister(getContext(), mEditReceiver);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The manager reference is cleared after detaching, and updateMirrorLinkUI checks for null
        // before it uses it.
        mCleverTankenManager.detach();
        mCleverTankenManager = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCleverTankenManager = CleverTankenManager.getInstance(context);
        mCleverTankenManager.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mViews.sbSuchradius.getThumb().setColorFilter(getResources().getColor(R.color.mirrorlink_font_primary), PorterDuff.Mode.SRC_IN);
        }
        // Progress 0..24 maps to a radius of 1..25 through the +1 in updateUI and applyFilter.
        mViews.sbSuchradius.setMax(24);
        mViews.sbSuchradius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Refreshes the label for every change, whether it comes from the user or from
                // setProgress.
                updateUI();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mViews.rgFilter.setOnCheckedChangeListener(new MirrorLinkRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MirrorLinkRadioGroup group, int checkedId) {
                updateUI();
            }
        });

        mViews.etFestgelegterOrt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done in the place field also selects the fixed-place option, so typing
                // a place takes effect without tapping the radio button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mViews.rgFilter.check(R.id.rb_festgelegter_ort);
                    updateUI();
                }
                // Returning false leaves the Done action to the default editor handling as well.
                return false;
            }
        });
        mViews.etFestgelegterOrt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViews.rgFilter.check(R.id.rb_festgelegter_ort);
                updateUI();
            }
        });

        updateFilterView();
    }

    private void updateFilterView() {
        // Guards the call from setFilter in onCreate, which runs before the view exists.
        if (mViews == null || mFilter == null) {
            return;
        }

        // Specified location
        mViews.etFestgelegterOrt.setText(mFilter.getFestgelegterOrt());

        // 1. --- Search radius ---
        int selectedRadius = mFilter.getRadius();
        // For example, a stored radius of 10 becomes progress 9, and updateUI shows 10 before the
        // kilometer string. Out-of-range values are clamped by the SeekBar, so a radius above 25
        // comes back from applyFilter as 25.
        mViews.sbSuchradius.setProgress(selectedRadius - 1);

        // 2. --- By current location or specified location ---
        SuchMethode suchMethode = mFilter.getSuchmethode();
        // In FAVORITEN mode the previous method decides which option is shown. Because applyFilter
        // only ever writes AKTUELLER_STANDORT or FESTGELEGTER_ORT, such a filter compares as
        // changed on the next pause.
        if (suchMethode == SuchMethode.FAVORITEN && mFilter.getPreviousSuchmethode() != null) {
            suchMethode = mFilter.getPreviousSuchmethode();
        }
        // Any method other than FESTGELEGTER_ORT, including FAVORITEN with no previous method,
        // shows the current-location option.
        if (suchMethode == SuchMethode.FESTGELEGTER_ORT) {
            mViews.rgFilter.check(R.id.rb_festgelegter_ort);
        } else {
            mViews.rgFilter.check(R.id.rb_aktueller_standort);
        }

        // These numeric codes mirror the ones written in applyFilter. A code with no case here
        // leaves the fuel group as it was.
        switch (mFilter.getSpritsorte()) {
            case 1:
                mViews.rgSpritsorte.check(R.id.rb_autogas);
                break;
            case 2:
                mViews.rgSpritsorte.check(R.id.rb_lkw_diesel);
                break;
            case 3:
                mViews.rgSpritsorte.check(R.id.rb_diesel);
                break;
            case 4:
                mViews.rgSpritsorte.check(R.id.rb_bioethanol);
                break;
            case 5:
                mViews.rgSpritsorte.check(R.id.rb_super_e10);
                break;
            case 6:
                mViews.rgSpritsorte.check(R.id.rb_super_plus);
                break;
            case 7:
                mViews.rgSpritsorte.check(R.id.rb_super_e5);
                break;
            case 8:
                mViews.rgSpritsorte.check(R.id.rb_erdgas);
                break;
            case 12:
                mViews.rgSpritsorte.check(R.id.rb_premium_diesel);
                break;
            case 13:
                mViews.rgSpritsorte.check(R.id.rb_adblue);
                break;
        }

        updateUI();
    }

    private void updateUI() {
        // The label is built from the SeekBar position rather than from the filter, so it follows
        // dragging before anything is applied.
        mViews.tvSuchradius.setText(String.format(Locale.getDefault(), "%d %s", (mViews.sbSuchradius.getProgress() + 1), getString(R.string.kilometer)));
        // Marks the place field as selected exactly when the fixed-place option is checked;
        // setSelected affects only the view's state, not focus.
        mViews.etFestgelegterOrt.setSelected(mViews.rbFestgelegterOrt.isChecked());
    }

    /**
     * Provide GTM screen tag value.
     *
     * @return GTM screen tag value of this {@link CarModeTabContent}.
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_clevertanken_settings";
    }

    @Override
    public void onNewArgs(@NonNull Bundle args) {

    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    /**
     * Read values from the views, apply them to the filter and check if any value has been changed. If yes, the filter time is updated and method returns true.
     *
     * @return True if any search filter field has been changed, false if none changes was made.
     */
    public boolean applyFilter() {
        // The typed place is saved even when current location is chosen, so switching back later
        // restores the text.
        mFilter.setFestgelegterOrt(mViews.etFestgelegterOrt.getText().toString());
        mFilter.setRadius(mViews.sbSuchradius.getProgress() + 1);
        // Any checked id other than the current-location button, including no selection, is saved
        // as FESTGELEGTER_ORT.
        mFilter.setSuchmethode((mViews.rgFilter.getCheckedRadioButtonId() == R.id.rb_aktueller_standort) ? SuchMethode.AKTUELLER_STANDORT : SuchMethode.FESTGELEGTER_ORT);

        // Each branch sets both the numeric code and the matching enum. If no fuel button is
        // checked, both keep their previous values.
        int id = mViews.rgSpritsorte.getCheckedRadioButtonId();
        if (id == R.id.rb_diesel) {
            mFilter.setSpritsorte(3);
            mFilter.setCurrentSpritsorte(Spritsorte.Diesel);
        } else if (id == R.id.rb_super_e10) {
            mFilter.setSpritsorte(5);
            mFilter.setCurrentSpritsorte(Spritsorte.Super_E10);
        } else if (id == R.id.rb_super_e5) {
            mFilter.setSpritsorte(7);
            mFilter.setCurrentSpritsorte(Spritsorte.Super_E5);
        } else if (id == R.id.rb_super_plus) {
            mFilter.setSpritsorte(6);
            mFilter.setCurrentSpritsorte(Spritsorte.SuperPlus);
        } else if (id == R.id.rb_autogas) {
            mFilter.setSpritsorte(1);
            mFilter.setCurrentSpritsorte(Spritsorte.Autogas);
        } else if (id == R.id.rb_erdgas) {
            mFilter.setSpritsorte(8);
            mFilter.setCurrentSpritsorte(Spritsorte.Erdgas);
        } else if (id == R.id.rb_premium_diesel) {
            mFilter.setSpritsorte(12);
            mFilter.setCurrentSpritsorte(Spritsorte.Premium_Diesel);
        } else if (id == R.id.rb_lkw_diesel) {
            mFilter.setSpritsorte(2);
            mFilter.setCurrentSpritsorte(Spritsorte.LKW_Diesel);
        } else if (id == R.id.rb_bioethanol) {
            mFilter.setSpritsorte(4);
            mFilter.setCurrentSpritsorte(Spritsorte.Bioethanol);

        } else if (id == R.id.rb_adblue) {
            mFilter.setSpritsorte(13);
            mFilter.setCurrentSpritsorte(Spritsorte.AdBlue);
        }

        // mStartFilter is the copy taken in setFilter and refreshed after each save in onPause,
        // so a change is judged against the last saved state. The time is updated only when
        // something differs.
        boolean changed = !mStartFilter.equals(mFilter);
        // reset time in case of change
        if (changed) {
            mFilter.setTime(System.currentTimeMillis());
        }
        return changed;
    }

    public SearchFilter getFilter() {
        return mFilter;
    }

    public void setFilter(SearchFilter filter) {
        mFilter = filter;
        // Copying here makes the incoming filter the baseline for the next applyFilter comparison.
        mStartFilter = filter.copy();
        updateFilterView();
    }

    private void updateMirrorLinkUI(boolean editAvailable) {
        // Disabling the field blocks typing when editing is not allowed. The selected state is
        // reapplied so the highlight still matches the radio choice.
        mViews.etFestgelegterOrt.setEnabled(editAvailable);
        mViews.etFestgelegterOrt.setSelected(mViews.rbFestgelegterOrt.isChecked());

        if (mCleverTankenManager != null && mCleverTankenManager.getActivity() != null) {
            Activity activity = mCleverTankenManager.getActivity();
            View focusedView = activity.getCurrentFocus();
            // The keyboard is hidden only when editing becomes unavailable while some view holds
            // focus; the window is then put back into full screen through WindowHelper.
            if (!editAvailable && focusedView != null) {
                InputMethodManager imm = (InputMethodManager) mCleverTankenManager.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                WindowHelper.fullscreen(mCleverTankenManager.getActivity());
            }
        }
    }
}
