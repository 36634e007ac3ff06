/*
 * Has no fields or methods and is passed alongside protocol messages to debug handlers.
 */
package cz.sellania.mibcm.internal.module.debug;

public class ExlapInfo {
}
