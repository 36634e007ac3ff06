/*
 * Gson model of a server addon item: its id plus its raw JSON content.
 */
package cz.quatano.android.oneapp.addonlib.tools.server.skoda.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SdpAddonItem {

    @SerializedName("id")
    public String id;

    @SerializedName("content")
    public JsonObject content;
}
