/*
 * Receives debug, error and info text, plus protocol messages paired with an ExlapInfo.
 * MessageType lists the same three levels as the onHandle methods.
 */
package cz.sellania.mibcm.internal.module.debug;

/**
 * Callback for standard debugging.
 */
public interface IDebugHandler {
  public void onHandleDebug(String message);

  public void onHandleError(String message);

  public void onHandleInfo(String message);

  public void exlapProtocolMessage(String message, ExlapInfo info);

  enum MessageType {INFO, DEBUG, ERROR}

}
