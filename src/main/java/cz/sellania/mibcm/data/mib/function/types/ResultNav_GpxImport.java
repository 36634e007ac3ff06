/*
 * Four result constants whose toString returns the label given to the constructor, which here
 * equals each constant's name.
 */
package cz.sellania.mibcm.data.mib.function.types;

public enum ResultNav_GpxImport {
	imported("imported"), failed("failed"), error("error"), guidance_started("guidance_started");

	private String nameString;

	private ResultNav_GpxImport(String name) {
		this.nameString = name;
	}

	@Override
	public String toString() {
		return nameString;
	}
}
