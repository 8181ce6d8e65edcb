package com.zalretro.network.callback;

/**
 * Describes the data received from server responses.
 */
public interface ResponseData {
}
