/*
 * Gson mapping for a JSON object whose only read field is "message".
 */
package com.zalretro.network.encoding;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorMessage {

    @Expose
    @SerializedName(value = "message")
    public String message;
}
