/*
 * Android Auto activity for the acceleration add-on. It builds a two-entry menu whose titles use
 * km/h or mph, depending on the unit setting of the add-on manager. When an entry is clicked, it
 * opens the matching acceleration screen. The integer ids are the only link between the built menu
 * items and the cases in onMenuItemClicked.
 */
package cz.quatano.android.oneapp.addon.acceleration.auto;

import android.support.annotation.StringRes;

import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationScreen;
import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationWithReactionScreen;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;

/**
 * Acceleration-specific Auto module activity.
 *
 */
public class AccelerationAutoActivity extends AutoActivity
{
	/**
	 * These ids are given to the menu builder and read back in the click switch, so both places
	 * must change together.
	 */
	private static final int ID_MENU_ACCELERATION = 0;
	private static final int ID_MENU_ACCELERATION_WITH_REACTION = 1;

	@Override
	@StringRes
	protected int getAddonName()
	{
		return R.string.acceleration_auto_app_name;
	}

	@Override
	protected OneAppAutoMenu getOneAppMenuModel()
	{
		//Get units if they are metric or not
		AppUnitEnum appUnitEnum = App.getInstance().getAddonManager().getUnits();
		//Get menu titles according to the units
		String menuTitleAcceleration;
		String menuTitleAccelerationWithReaction;
		// Any unit value other than METRIC, null included, falls through to the mph titles.
		if (appUnitEnum == AppUnitEnum.METRIC)
		{
			menuTitleAcceleration = getString(R.string.acceleration_auto_menu_title_acceleration_kmh);
			menuTitleAccelerationWithReaction =
					getString(R.string.acceleration_auto_menu_title_acceleration_with_reaction_kmh);
		}
		else
		{
			menuTitleAcceleration = getString(R.string.acceleration_auto_menu_title_acceleration_mph);
			menuTitleAccelerationWithReaction =
					getString(R.string.acceleration_auto_menu_title_acceleration_with_reaction_mph);
		}

		//Create menu model
		OneAppAutoMenu.Builder menuBuilder = new OneAppAutoMenu.Builder();
		// Each item carries the id that onMenuItemClicked later receives to choose a screen.
		menuBuilder.addMenuItem(menuTitleAcceleration, ID_MENU_ACCELERATION);
		menuBuilder.addMenuItem(menuTitleAccelerationWithReaction, ID_MENU_ACCELERATION_WITH_REACTION);

		return menuBuilder.build();
	}

	@Override
	public void onMenuItemClicked(int id, MenuItem item)
	{
		// An id that matches neither constant starts no screen.
		switch (id)
		{
			case ID_MENU_ACCELERATION:
			{
				startAutoScreen(new AccelerationScreen());
				break;
			}
			case ID_MENU_ACCELERATION_WITH_REACTION:
			{
				startAutoScreen(new AccelerationWithReactionScreen());
				break;
			}
		}
	}
}
