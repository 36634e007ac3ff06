package cz.sellania.mibcm.internal.module.protocol.data.types;

/**
 * Boolean value (Act element). The value is boxed and stays null until setVal is called.
 */
public class ActivityValue extends AbstractValue {

    private Boolean val;

    @Override
    public Boolean getVal() {
        return val;
    }

    public void setVal(boolean val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return getName() + " - Act {val = " + getVal() + "}";
    }
}
