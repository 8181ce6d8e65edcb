/*
 * Network failure raised when a request takes too long.
 */
package com.zalretro.network.exception;

public class RequestTimeoutException extends NetworkException {
    public RequestTimeoutException() {
        super("Network request timeout.");
    }
}
