package com.zalretro.network.message;

/**
 * A plain request without additional behaviour.
 */
public class SimpleRequest extends Request {
}
