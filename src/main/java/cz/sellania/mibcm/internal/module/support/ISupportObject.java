/*
 * Contract for an object whose support can be switched on, switched off and queried.
 */
package cz.sellania.mibcm.internal.module.support;

public interface ISupportObject {

    void enableSupport();

    void disableSupport();

    boolean isSupportEnable();
}
