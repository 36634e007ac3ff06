/*
 * Gson-mapped request body that links an agent id and a personal id under a fixed app id and
 * stamps the time it was built.
 */
package cz.quatano.android.oneapp.lib.server.skoda.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SDriveErNewAssociationRequest {
    @Expose @SerializedName("AgentId") private String mAgentId;
    @Expose @SerializedName("AppId") private String mAppId;
    @Expose @SerializedName("PersonalId") private String mPersonalId;
    @Expose @SerializedName("CreatedAt") private String mCreatedAt;

    public SDriveErNewAssociationRequest(final String agentId, final String personalId) {
        mAgentId = agentId;
        mAppId = "<APP_ID>";
        mPersonalId = personalId;
        // The pattern has no zone field, so the UTC zone set below and the literal "+00:00" suffix
        // must agree; changing either alone makes the stamp wrong, and Locale.US keeps the digits
        // ASCII.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCreatedAt = mFormat.format(new Date()) + "+00:00";
    }
}
