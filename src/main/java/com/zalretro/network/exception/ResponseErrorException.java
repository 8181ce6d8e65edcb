/*
 * Wraps a server error response as an exception and keeps it available through getResponse.
 */
package com.zalretro.network.exception;

import com.zalretro.network.ErrorResponse;

public class ResponseErrorException extends NetworkException {
    private final ErrorResponse errorResponse;

    public ResponseErrorException(ErrorResponse errorResponse) {
        // The message reads "(number-group) message", then description and reason on their own
        // lines; for example number 1002 and group 401 start with "(1002-401)".
        super(String.format("(%s-%s) %s\n%s\n%s",
                errorResponse.getErrorNumber(), errorResponse.getErrorGroup(), errorResponse.getMessage(),
                errorResponse.getDescription(), errorResponse.getReason()));
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getResponse() {
        return errorResponse;
    }
}
