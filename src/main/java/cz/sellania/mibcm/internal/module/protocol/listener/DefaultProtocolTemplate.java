/*
 * Base handler for protocol responses that only writes a debug log line for each callback and
 * takes no other action. Subclasses reuse the stored client to send follow-up commands from the
 * methods they override, and keep this logging for the rest.
 */
package cz.sellania.mibcm.internal.module.protocol.listener;

import android.util.Log;

import cz.sellania.mibcm.internal.module.protocol.ExlapClient;
import cz.sellania.mibcm.internal.module.protocol.response.ChallengeResponse;
import cz.sellania.mibcm.internal.module.protocol.response.DirResponse;
import cz.sellania.mibcm.internal.module.protocol.response.FunctionResponse;
import cz.sellania.mibcm.internal.module.protocol.response.InterfaceResponse;
import cz.sellania.mibcm.internal.module.protocol.response.ProtocolResponse;
import cz.sellania.mibcm.internal.module.protocol.response.common.MatchUrl;

import java.util.List;

public class DefaultProtocolTemplate implements IProtocolTemplate {
    private static final String LOG_TAG = "DefaultProtocolTemplate";

    /**
     * Unused here; kept protected so subclasses can send commands through it.
     */
    protected final ExlapClient exlapClient;

    public DefaultProtocolTemplate(ExlapClient exlapClient) {
        this.exlapClient = exlapClient;
    }

    @Override
    public void onDirResponseReceived(DirResponse dirResponse) {
        // A null URL list is logged as NULL instead of calling size on it, so such a response
        // still logs without failing.
        List<MatchUrl> urls = dirResponse.getUrls();
        Log.d(LOG_TAG, "onDirResponseReceived. urls count:  " + (urls == null ? "NULL" : urls.size()));
    }

    @Override
    public void onInterfaceResponseReceived(InterfaceResponse interfaceResponse) {
        Log.d(LOG_TAG, interfaceResponse.toString());
    }

    @Override
    public void onProtocolResponseReceived(ProtocolResponse protocolResponse) {
        Log.d(LOG_TAG, protocolResponse.toString());
    }

    @Override
    public void onChallengeResponseReceived(ChallengeResponse challengeResponse) {
        Log.d(LOG_TAG, challengeResponse.toString());
    }

    @Override
    public void onAuthenticateResponseReceived() {
        Log.d(LOG_TAG, "onAuthenticateResponseReceived");
    }

    @Override
    public void onFunctionResponseReceived(FunctionResponse functionResponse) {
        // Logs only the callback name; the function element itself is not printed.
        Log.d(LOG_TAG, "onFunctionResponseReceived");
    }
}
