package cz.sellania.mibcm.internal.module.protocol.data.types;

/**
 * Text value (Txt element, and elements read as text). The raw string is kept as it came.
 */
public class TextValue extends AbstractValue {

    private String val;

    @Override
    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return getName() + " - Txt {val = " + getVal() + "}";
    }
}
