/*
 * Empty base class with only a public no-argument constructor.
 */
package cz.sellania.mibcm.internal.module.protocol.data;

public class AbstractType {

    public AbstractType() {
    }

}
