package com.zalretro.network.message;

import com.zalretro.network.exception.NetworkException;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Describes a serializable message interface.
 */
public interface SerializableMessage {
    /**
     * Each message reports which kind it is: request, response or push.
     */
    Message.MessageType getMessageType();

    /**
     * Called on serialization preparation.
     *
     * @throws NetworkException
     * @throws IOException
     * @throws DataFormatException
     */
    void onSerializationPreperation() throws NetworkException, IOException, DataFormatException;
}
