/*
 * Converts between raw bytes and Base64 text using Android's Base64. Encoding takes byte[] and
 * returns a String, decoding does the reverse, and any other input type throws a RuntimeException;
 * options are ignored.
 */
package com.zalretro.network.coder;

import android.util.Base64;

import com.zalretro.network.encoding.EncodingOptions;

public class Base64Coder extends Coder {
    public static final String CODER_BASE64 = "base64";

    public Base64Coder() {
        super(CODER_BASE64);
    }

    @Override
    public Object encode(Object input, EncodingOptions options) {
        if (!(input instanceof byte[])) {
            throw new RuntimeException("Invalid input format for encoding base64.");
        }
        // NO_WRAP keeps the output on one line, so it fits in a single JSON string value.
        return Base64.encodeToString((byte[]) input, Base64.NO_WRAP);
    }

    @Override
    public Object decode(Object input, EncodingOptions options) {
        if (!(input instanceof String)) {
            throw new RuntimeException("Invalid input format for decoding base64.");
        }

        /* decode */
        return Base64.decode((String) input, Base64.NO_WRAP);
    }
}
