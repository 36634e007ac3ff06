/*
 * Holds a double under a name; BaseType writes it as an Abs tag.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class AbsType extends BaseType {

    public AbsType(String name, double value) {
        super(name, value);
    }
}
