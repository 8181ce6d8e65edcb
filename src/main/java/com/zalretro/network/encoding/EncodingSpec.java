/*
 * Pairs a coder name with optional coder options; Message applies a list of these in order to
 * encode its data and in reverse to decode it. Only @Expose fields take part in Gson
 * serialization.
 */
package com.zalretro.network.encoding;

import com.google.gson.annotations.Expose;

/**
 * Describes the encoding specification.
 */
public class EncodingSpec {

    @Expose
    private final String coder;

    @Expose
    private final EncodingOptions options;

    public EncodingSpec(String coder, EncodingOptions options) {
        this.coder = coder;
        this.options = options;
    }

    public String getCoder() {
        return coder;
    }

    public EncodingOptions getOptions() {
        return options;
    }
}
