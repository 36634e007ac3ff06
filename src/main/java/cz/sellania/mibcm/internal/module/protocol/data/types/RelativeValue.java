/*
 * AbsoluteValue subclass printed as "name - Rel {val = ...}".
 */
package cz.sellania.mibcm.internal.module.protocol.data.types;

public class RelativeValue extends AbsoluteValue {

    @Override
    public String toString() {
        return getName() + " - Rel {val = " + getVal() + "}";
    }
}
