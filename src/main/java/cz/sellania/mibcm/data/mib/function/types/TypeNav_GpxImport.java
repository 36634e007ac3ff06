/*
 * Three type constants whose toString returns a stored label that equals each constant's name.
 */
package cz.sellania.mibcm.data.mib.function.types;

public enum TypeNav_GpxImport {
	tour("tour"), route("route"), track("track");

	private String nameString;

	private TypeNav_GpxImport(String name) {
		this.nameString = name;
	}

	@Override
	public String toString() {
		return nameString;
	}
}
