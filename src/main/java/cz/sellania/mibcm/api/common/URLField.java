package cz.sellania.mibcm.api.common;

/**
 * One member of an endpoint's interface: its value type tag ("Abs", "Rel", "Act", "Txt", "Tim",
 * "Enm" or "ListEntity") and its name.
 */
public class URLField {

    private final String type;
    private final String name;

    public URLField(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + type + ")";
    }
}
