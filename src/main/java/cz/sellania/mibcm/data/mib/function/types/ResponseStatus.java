/*
 * Five status constants whose toString returns exactly the constant's name, so printed and
 * declared names always match.
 */
package cz.sellania.mibcm.data.mib.function.types;

public enum ResponseStatus {
	ok, syntaxError, internalError, error, processing;

	public String toString() {
		return this.name();
	}
}
