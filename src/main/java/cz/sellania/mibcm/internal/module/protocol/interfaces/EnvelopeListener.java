/*
 * Callback contract for incoming envelopes: status messages, command responses and DAT data each
 * get their own method, and a separate hook asks the implementer to check for command timeouts.
 */
package cz.sellania.mibcm.internal.module.protocol.interfaces;

import cz.sellania.mibcm.internal.module.protocol.response.BaseResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DatResponse;
import cz.sellania.mibcm.internal.module.protocol.response.Status;

public interface EnvelopeListener {

    void statusEnvelopeReceived(Status status);

    void checkWhetherCommandTimeout();

    void responseEnvelopeReceived(BaseResponse commandResponse);

    void datEnvelopeReceived(DatResponse datResponse);
}
