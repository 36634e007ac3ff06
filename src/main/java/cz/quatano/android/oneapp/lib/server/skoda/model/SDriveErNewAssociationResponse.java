/*
 * Gson-mapped result of an association call whose agent and personal id parts stay raw
 * JsonObjects; isSuccess treats a missing IsSuccess field as failure instead of throwing on
 * unboxing.
 */
package cz.quatano.android.oneapp.lib.server.skoda.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SDriveErNewAssociationResponse {

    @Expose @SerializedName("AgentId") private JsonObject mAgentId;
    @Expose @SerializedName("AppPersonalId") private JsonObject mAppPersonalId;
    @Expose @SerializedName("Message") private String mMessage;
    @Expose @SerializedName("IsSuccess") private Boolean mSuccess;

    public boolean isSuccess(){
        return mSuccess != null && mSuccess;
    }
}
