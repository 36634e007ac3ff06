/*
 * Object value whose text form wraps the inherited listing as "name - Alt {val = ...}".
 */
package cz.sellania.mibcm.internal.module.protocol.data.types;

import cz.sellania.mibcm.internal.module.protocol.data.ObjectValue;

public class AlternativeValue extends ObjectValue {
    @Override
    public String toString() {
        return getName() + " - Alt {val = " + super.toString() + "}";
    }
}
