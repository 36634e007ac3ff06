package cz.sellania.mibcm.internal.module.protocol.xml.elements;

/**
 * Function input parameter: <br>
 * <code> &lt;in name="NumberOfAddPass" type="Relative" min="2" max="4"
 * minLabel="2"
 * maxLabel="4" resolution="1" /&lt;</code><br>
 * Inside of DataObject has : <br>
 * <code>&lt;ListEntity url="/com.volkswagen.ma.dab1.rbl.tsk.lib:com.volkswagen.ma.dab1.rbl.tsk.lib.com.volkswagen.ma.lsh.ints.cab/2.6_GE_6F0/addPassIHU"&gt;
 * <code/><br>
 */
public class InXmlElement extends BaseXmlElement {

    /**
     * An In element is a group with no name or type of its own. Both getters return null, so
     * callers must check before using them.
     */
    public InXmlElement() {
        isGroup = true;
    }

    @Override
    public String toString() {
        return "In: ";
    }

    @Override
    public String getNameAttributeValue() {
        return null;
    }

    @Override
    public String getSimpleJavaType() {
        return null;
    }
}
