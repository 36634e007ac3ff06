/*
 * Lists the states ok, nodata and error; toString returns each constant's lowercase text.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type;

public enum State {
    ok("ok"),
    nodata("nodata"),
    error("error");

    private String nameString;

    private State(String name) {
        nameString = name;
    }

    public String toString() {
        return nameString;
    }
}
