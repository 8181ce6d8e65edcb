package com.zalretro.network.callback;

/**
 * Describes the payload passed through callbacks.
 */
public abstract class Payload {
}
