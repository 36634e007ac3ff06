package cz.sellania.mibcm.internal.module.protocol.data.types;

/**
 * Number value (Abs element). The value is boxed and stays null until setVal is called.
 */
public class AbsoluteValue extends AbstractValue {

    private Double val;

    @Override
    public Double getVal() {
        return val;
    }

    public void setVal(double val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return getName() + " - Abs {val = " + getVal() + "}";
    }
}
