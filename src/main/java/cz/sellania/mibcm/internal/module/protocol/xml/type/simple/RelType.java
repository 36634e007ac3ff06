/*
 * Holds a float under a name; BaseType writes it as a Rel tag.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class RelType extends BaseType {
    public RelType(String name, float value) {
        super(name, value);
    }
}
