/*
 * Result of ExAc_GetToken: a numeric token plus a flag telling whether a token was obtained.
 */
package cz.sellania.mibcm.data.mib.function.result;

public final class ExAc_GetTokenResult extends BaseFunctionResult {

    /**
     * Primitive fields default to 0.0 and false, so an unset token reads as 0.0; gottoken is what
     * tells a real token from none.
     */
    private double token;
    private boolean gottoken;

    public ExAc_GetTokenResult() {
        super("ExAc_GetToken");
    }

    public void setToken(double value) {
        this.token = value;
    }

    public double getToken() {
        return token;
    }

    public void setGotToken(boolean value) {
        this.gottoken = value;
    }

    public boolean getGotToken() {
        return gottoken;
    }

    /**
     * Prints both fields, e.g. "ExAc_GetTokenResult{token=5.0, gottoken=true}".
     */
    @Override
    public String toString() {
        return "ExAc_GetTokenResult{" +
                "token=" + token +
                ", gottoken=" + gottoken +
                '}';
    }
}
