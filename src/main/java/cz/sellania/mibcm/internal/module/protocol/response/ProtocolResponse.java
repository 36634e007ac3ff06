/*
 * Holds the parsed answer to the Protocol command. It adds a Capabilities holder to the fields of
 * BaseResponse, and its toString puts the base text first.
 */
package cz.sellania.mibcm.internal.module.protocol.response;

import cz.sellania.mibcm.internal.module.protocol.response.common.Capabilities;

/**
 * Answer to the Protocol command: the server's capabilities, null until set.
 */
public class ProtocolResponse extends BaseResponse {

    private Capabilities capabilities;

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public String toString() {
        // A null capabilities prints as the text "null".
        return super.toString() + "-" + "ProtocolResponse{" +
                "capabilities=" + capabilities +
                '}';
    }
}
