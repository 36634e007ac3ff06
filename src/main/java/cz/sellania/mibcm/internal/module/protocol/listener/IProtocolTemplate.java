/*
 * Callback set for parsed protocol responses, one method per response kind.
 */
package cz.sellania.mibcm.internal.module.protocol.listener;

import cz.sellania.mibcm.internal.module.protocol.response.ChallengeResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DirResponse;
import cz.sellania.mibcm.internal.module.protocol.response.FunctionResponse;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ProtocolResponse;

public interface IProtocolTemplate {

    void onDirResponseReceived(DirResponse response);

    void onInterfaceResponseReceived(InterfaceResponse response);

    void onProtocolResponseReceived(ProtocolResponse response);

    void onChallengeResponseReceived(ChallengeResponse response);

    /**
     * No response object is passed; implementers only learn that the authenticate response
     * arrived.
     */
    void onAuthenticateResponseReceived();

    void onFunctionResponseReceived(FunctionResponse response);
}
