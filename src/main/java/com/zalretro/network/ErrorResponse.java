/*
 * Holds the error details a response can carry, filled by Gson from its exposed fields, including
 * a localized ErrorMessage under the "i18n" key. The getters return those fields, except that the
 * reason comes back as text only when it arrived as a string.
 */
package com.zalretro.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalretro.network.callback.Payload;
import com.zalretro.network.encoding.ErrorMessage;

public class ErrorResponse extends Payload {

    @Expose public String type;
    @Expose public String description;
    @Expose public int errno;
    @Expose public int errgr;
    @Expose public Object reason;
    @Expose public String message;
    @Expose
    @SerializedName("i18n")
    public ErrorMessage i18n;

    public int getErrorGroup() {
        return errgr;
    }

    public int getErrorNumber() {
        return errno;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Gson fills an Object field with a String only for a JSON string, so a number or a nested
     * object here yields the empty string.
     */
    public String getReason() {
        return reason instanceof String ? reason.toString() : "";
    }
}
