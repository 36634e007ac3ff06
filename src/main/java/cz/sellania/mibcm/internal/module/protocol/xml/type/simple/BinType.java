/*
 * Holds a String under a name, written as a Bin tag unless null.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class BinType extends BaseType {

    public BinType(String name, String value) {
        super(name, value);
    }
}
