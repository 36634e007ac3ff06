/*
 * Text value printed as "name - Tim {val = ...}".
 */
package cz.sellania.mibcm.internal.module.protocol.data.types;

public class TimeValue extends TextValue {

    @Override
    public String toString() {
        return getName() + " - Tim {val = " + getVal() + "}";
    }
}
