package com.zalretro.network.encoding;

/**
 * Base class for defining optional parameters for a coder.
 */
public abstract class EncodingOptions {
}
