package cz.quatano.android.oneapp.lib.ui.tab;

import android.content.res.Resources;

import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;

/**
 * The host casts each SkodaTab child to View, so implementations must be View subclasses.
 */
public interface SkodaTab
{
	/**
	 * Enumeration describing shadow position relative to component
	 */
	enum ShadowPosition
	{
		BOTTOM, END, START, TOP
	}

	/**
	 * Init layout
	 *
	 * @param item Item card
	 * @param res Package resource from which should be loaded graphics
	 */
	void initialize(SharedUiDefinition item, Resources res);

	/**
	 * Set activation state
	 *
	 * @param isActive Flag to switch active state, which will show shadow
	 */
	void setActive(boolean isActive);

	/**
	 * Return current state
	 *
	 * @return True if currently displays shadow
	 */
	boolean isActive();

}
