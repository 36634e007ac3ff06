/*
 * Text value printed as "name - Enm {val = ...}".
 */
package cz.sellania.mibcm.internal.module.protocol.data.types;

public class EnumValue extends TextValue {

    @Override
    public String toString() {
        return getName() + " - Enm {val = " + getVal() + "}";
    }
}
