/*
 * Checked base exception for network failures that carries a message.
 */
package com.zalretro.network.exception;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
