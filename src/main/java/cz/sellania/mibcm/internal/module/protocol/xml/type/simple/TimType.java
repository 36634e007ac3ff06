/*
 * Holds a String under a name, written as a Tim tag unless null.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class TimType extends BaseType {
    public TimType(String name, String value) {
        super(name, value);
    }
}
