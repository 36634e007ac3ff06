package cz.sellania.mibcm.internal.module.protocol.xml.elements;

/**
 * Function output: <br>
 * <code>&lt;out type="OpenedCallInputParam" &gt; <code/><br>
 * <code>    &lt;Member id="contactId" index="2" type="ContactID" /&gt; <code/><br>
 * <code>    &lt;Absolute name="callDuration_sec" min="0" max="4294967295" unit="sec" resolution="1" /&gt; <code/><br>
 * <code>&lt;/out &gt; <code/><br>
 */
public class OutXmlElement extends BaseXmlElement {

    /**
     * An Out element groups a function's output members and has no name or type of its own. Both
     * getters return null.
     */
    public OutXmlElement() {
        isGroup = true;
    }

    @Override
    public String toString() {
        return "Out: ";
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
