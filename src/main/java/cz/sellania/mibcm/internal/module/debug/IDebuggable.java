package cz.sellania.mibcm.internal.module.debug;

/**
 * Interface invoked when something is attached as debug handler
 */
public interface IDebuggable {
  /**
   * Attach debug handler
   *
   * @param handler handler receiving debug output
   */
  public void attachDebugHandler(IDebugHandler handler);
}
