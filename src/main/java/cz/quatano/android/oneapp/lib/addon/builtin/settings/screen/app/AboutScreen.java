/*
 * Builds an app-mode screen with a toolbar and a list holding a single about section inside a
 * settings adapter. onCreateView inflates the settings layout and turns on the options menu;
 * onViewCreated then installs the toolbar and fills the list. The toolbar's up arrow and the back
 * key both end in onBackPressed, which pops the parent screen's child back stack when it has
 * entries and otherwise leaves the press to the default handling.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SettingsAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.about.AboutSectionAdapter;

/**
 * Shows the legal information (author and development links). Opened from settings inside
 * {@link AppSettingsContainerScreen}.
 */
public class AboutScreen extends AppModeAddonScreen {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without the options menu the toolbar's home item would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.app_screen_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        // The toolbar is set up only when an action bar exists; the drawer is switched off and the
        // home icon shown as an up arrow, which onOptionsItemSelected maps to onBackPressed.
        if (getSupportActionBar() != null) {
            setNavigationDrawerEnabled(false, null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_about);
        }

        // The list has just one section, the about entries.
        final SettingsAdapter adapter = new SettingsAdapter(true);
        adapter.addSection(new AboutSectionAdapter(getContext()));

        final RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == android.R.id.home ? onBackPressed() : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        AddonScreen parent = getParentScreen();
        // When the parent holds child back-stack entries, popping one leaves this screen and the
        // press counts as handled; with an empty stack the default handling decides.
        if (parent != null && parent.getChildFragmentManager().getBackStackEntryCount() > 0) {
            parent.getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_about";
    }
}
