/*
 * Holds one object's members in two insertion-ordered maps: plain values by key in one, and lists
 * of nested objects by key in the other. Which map a call to set fills depends on the argument's
 * static type, and toString prints only the plain values.
 */
package cz.sellania.mibcm.internal.module.protocol.data;

import cz.sellania.mibcm.internal.module.protocol.data.types.AbstractValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ObjectValue extends AbstractValue {

    private LinkedHashMap<String, AbstractValue> fields = new LinkedHashMap<>();
    /**
     * Each key maps to a list that grows on every set call for it; a key seen only with null
     * values maps to an empty list.
     */
    private LinkedHashMap<String, List<ObjectValue>> mapOfList = new LinkedHashMap<>();

    public void set(String key, AbstractValue attributeType) {
        fields.put(key, attributeType);
    }

    /**
     * Java picks this overload whenever the argument's static type is ObjectValue, including a
     * bare null literal, so such values never land in fields.
     */
    public void set(String key, ObjectValue objectAttr) {
        if (key == null) {
            return;
        }

        if (mapOfList.containsKey(key)) {
            if (objectAttr != null) mapOfList.get(key).add(objectAttr);
        } else {
            List<ObjectValue> list = new ArrayList<>();
            if (objectAttr != null) list.add(objectAttr);
            mapOfList.put(key, list);
        }
    }

    public List<ObjectValue> getList(String key) {
        return mapOfList.get(key);
    }

    public LinkedHashMap<String, List<ObjectValue>> getMap() {
        return mapOfList;
    }


    public AbstractValue get(String key) {
        AbstractValue value = fields.get(key);
        if (value != null) {
            return value;
        } else {
            return null;
        }
    }

    public Collection<AbstractValue> getFields() {
        return fields.values();
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (getName() != null) {
            sb.append("Object - ");
            sb.append(getName());
        }

        Iterator<AbstractValue> it = fields.values().iterator();
        while (it.hasNext()) {
            // Without a name nothing precedes the first field, so two fields print as "- a" then a
            // newline and "- b".
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("- ");
            AbstractValue field = it.next();
            sb.append(field);
        }
        return sb.toString();
    }
}
