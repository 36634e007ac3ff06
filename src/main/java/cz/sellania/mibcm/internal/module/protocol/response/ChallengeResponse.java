package cz.sellania.mibcm.internal.module.protocol.response;

/**
 * Answer to the challenge phase of Authenticate: the server's nonce, null until set.
 */
public class ChallengeResponse extends BaseResponse {

    private String nonce;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        return super.toString() + "-" + "ChallengeResponse{" +
                "nonce='" + nonce + '\'' +
                '}';
    }
}
