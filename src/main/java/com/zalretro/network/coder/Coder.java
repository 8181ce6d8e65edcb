/*
 * Base type for named data transformations. The name is the key under which Message registers a
 * coder and matches the coder string in an EncodingSpec; inputs and outputs are Object, so each
 * subclass checks types at runtime.
 */
package com.zalretro.network.coder;

import com.zalretro.network.encoding.EncodingOptions;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Describes an encoding/decoding handler.
 */
public abstract class Coder {
    private final String name;

    public Coder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object encode(Object input, EncodingOptions options);

    public abstract Object decode(Object input, EncodingOptions options) throws IOException, DataFormatException;
}
