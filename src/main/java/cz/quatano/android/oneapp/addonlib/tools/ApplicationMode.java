package cz.quatano.android.oneapp.addonlib.tools;

/**
 * Mode in which an add-on is used.
 */

public enum ApplicationMode {
	/**
	 * Reordering changes ordinal() values and renaming changes name(); either breaks any stored
	 * form of a mode.
	 */
	APP,
	CAR,
	AUTO
}
