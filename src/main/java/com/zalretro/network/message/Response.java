/*
 * Response message carrying a success flag and an optional error. When no error object was sent,
 * the error details are read from the data payload on first request.
 */
package com.zalretro.network.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.zalretro.network.ErrorResponse;

/**
 * Describes a common network response message.
 */
public class Response extends Message {
    @Expose
    private boolean success;

    @Expose
    private ErrorResponse error;

    public Response() {
        super(MessageType.RESPONSE);
    }

    /**
     * success is false unless the JSON sets it, so a response without the flag counts as an error.
     */
    public boolean hasError() {
        return !success;
    }

    /**
     * Lazily builds the error from the data object, or an empty ErrorResponse when there is no
     * data, and caches it in the field so later calls return the same instance.
     */
    public ErrorResponse getErrorResponse(Gson gson) {
        if (error == null) {
            JsonObject data = getData();
            if (data != null) {
                error = gson.fromJson(data, ErrorResponse.class);
            }
            else {
                error = new ErrorResponse();
            }
        }
        return error;
    }
}
