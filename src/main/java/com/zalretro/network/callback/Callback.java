package com.zalretro.network.callback;

/**
 * Base callback class.
 */
public abstract class Callback {
}
