/*
 * Decompresses raw deflate data into text and provides the EncodingSpec that Request puts in its
 * accept list. Only decoding is done: it takes byte[] and returns a String, and encoding yields
 * null.
 */
package com.zalretro.network.coder;

import com.zalretro.network.encoding.EncodingOptions;
import com.zalretro.network.encoding.EncodingSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZlibCoder extends Coder {
    public static final String CODER = "zlib";

    public static EncodingSpec createEncodingSpec() {
        return new EncodingSpec(CODER, null);
    }

    public ZlibCoder() {
        super(CODER);
    }

    /**
     * In Message.applyCoding this null ends an encode chain as a non-String, which makes
     * encodeData throw a NetworkException.
     */
    @Override
    public Object encode(Object input, EncodingOptions options) {
        /* encoding is not supported */
        return null;
    }

    @Override
    public Object decode(Object input, EncodingOptions options) throws IOException, DataFormatException {
        if (!(input instanceof byte[])) {
            throw new RuntimeException("Invalid decode input format.");
        }
        byte[] data = (byte[]) input;

        /* initialise and feed the compressed data to the decompressor */
        Inflater decompresser = new Inflater(true);
        // The whole input is handed over at once, so running out of input before the end of the
        // stream means the data was cut short.
        decompresser.setInput(data);

        /* create an expandable byte array output stream to hold the data to be decompressed */
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);

        /* fetch decompressed data */
        byte[] bytes = new byte[1024];
        try {
            // Inflates in chunks of up to 1024 bytes until the deflate end marker is reached; the
            // output stream grows as needed from an initial size equal to the compressed length.
            while (!decompresser.finished()) {
                int count = decompresser.inflate(bytes);
                // A zero count while more input or a preset dictionary is needed cannot make
                // progress, so it becomes a DataFormatException instead of an endless loop.
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed data.");
                }
                out.write(bytes, 0, count);
            }
        } finally {
            /* close the stream */
            out.close();
            // The finally block ends the Inflater to free its native memory even when inflating
            // throws.
            decompresser.end();
        }

        // Bytes are turned into text with the platform default charset; Message.decodeData then
        // parses this String as JSON.
        return new String(out.toByteArray());
    }
}
