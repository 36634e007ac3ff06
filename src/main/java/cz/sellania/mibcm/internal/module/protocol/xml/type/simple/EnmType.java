/*
 * Holds an Enum constant under a name, written as an Enm tag.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class EnmType extends BaseType {
    public EnmType(String name, Enum value) {
        super(name,value);
    }
}
