/*
 * Gson-mapped response that isValid accepts only when Message is exactly "AgentId" and Value is
 * present; a null Message yields false.
 */
package cz.quatano.android.oneapp.lib.server.skoda.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SDriveAgentIdMobileResponse {
    @Expose @SerializedName("Message") public String mMessage;
    @Expose @SerializedName("Value") public String mValue;

    public boolean isValid() {
        return "AgentId".equals(mMessage) && mValue != null;
    }
}
