package cz.sellania.mibcm.internal.module.protocol.data.types;

import cz.sellania.mibcm.data.DataObject;

/**
 * Base of every parsed EXlap value: the name and state attributes of its element. It is a
 * DataObject so that a raw ObjectValue can be handed to data listeners as it is.
 */
public abstract class AbstractValue extends DataObject {

    private String name;
    private String state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The parsed value; subclasses narrow the type. Null for a value without one (an object).
     */
    public Object getVal() {
        return null;
    }
}
