/*
 * Stand-in for com.akexorcist.googledirection.model.Info of the GoogleDirection library, which no
 * registry serves: a distance (metres) or duration (seconds) as value and readable text.
 */
package com.akexorcist.googledirection.model;

import com.google.gson.annotations.SerializedName;

public class Info {

    @SerializedName("text")
    private String text;
    @SerializedName("value")
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
