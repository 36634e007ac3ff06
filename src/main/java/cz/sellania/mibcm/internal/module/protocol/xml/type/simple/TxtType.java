/*
 * Holds a String under a name, written as a Txt tag unless null.
 */
package cz.sellania.mibcm.internal.module.protocol.xml.type.simple;

import cz.sellania.mibcm.internal.module.protocol.xml.type.BaseType;

public class TxtType extends BaseType {

    public TxtType(String name, String value) {
        super(name,value);
    }

}
