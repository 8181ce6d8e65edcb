/*
 * Network exception reporting that handling a response failed, with the underlying throwable as
 * its cause.
 */
package com.zalretro.network.exception;

public class ResponseHandlingException extends NetworkException {
    private final Throwable cause;

    public ResponseHandlingException(Throwable cause) {
        super("Exception occurred while handling network response.");
        this.cause = cause;
    }

    /**
     * Returns the stored field rather than a cause given to the superclass.
     */
    @Override
    public Throwable getCause() {
        return cause;
    }
}
