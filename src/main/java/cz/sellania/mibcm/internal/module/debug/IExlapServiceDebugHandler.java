/*
 * Extends the plain debug callbacks with whole protocol messages tagged by their direction and
 * with raw character chunks taken from the input stream.
 */
package cz.sellania.mibcm.internal.module.debug;

/**
 * Callback for special debugging.
 */
public interface IExlapServiceDebugHandler extends IDebugHandler {
  public void onHandleExlapServiceMessage(MessageDirection direction, String message);

  public void onHandleInputStream(char cbuf[], int offset, int length);

  enum MessageDirection {FROM_SERVER_TO_CLIENT, FROM_CLIENT_TO_SERVER}

}
