/*
 * Names the attributes whose toString text BaseType uses as map keys and XML attribute names.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type;

public enum TypeAttributes {
    name ("name"),
    state("state"),
    val("val"),
    msg("msg");


    private String nameString;

    private TypeAttributes(String name) {
        nameString = name;
    }

    public String toString() {
        return nameString;
    }
}
