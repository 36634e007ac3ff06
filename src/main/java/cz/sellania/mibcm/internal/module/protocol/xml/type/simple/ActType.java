/*
 * Holds a boolean under a name; BaseType writes it as an Act tag.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class ActType extends BaseType {
    public ActType(String name, boolean value) {
        super(name,value);
    }
}
