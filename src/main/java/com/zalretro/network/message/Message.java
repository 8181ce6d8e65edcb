/*
 * Defines the JSON message envelope (type, id, method, version, data, encoding) and the pipeline
 * that codes its data. Before sending, onSerializationPreperation turns the data object into JSON
 * text and passes it through the coders named in encoding, in list order, storing the final string
 * as data. After parsing, onDeserializationComplete runs the same coders in reverse with decode
 * and re-parses the text into a JsonObject. Coders are found first in this message's own map, then
 * through NetworkClient.getHandler. Only @Expose fields are serialized; the coder map is
 * transient.
 */
package com.zalretro.network.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalretro.network.NetworkClient;
import com.zalretro.network.coder.Coder;
import com.zalretro.network.encoding.EncodingOptions;
import com.zalretro.network.encoding.EncodingSpec;
import com.zalretro.network.exception.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

/**
 * Describes a network message.
 */
public class Message implements SerializableMessage {
    public enum MessageType {
        @Expose
        @SerializedName(value = "request")
        REQUEST("Request"),
        @Expose
        @SerializedName(value = "response")
        RESPONSE("Response"),
        @Expose
        @SerializedName(value = "push")
        PUSH("Push");

        private String name;

        MessageType(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }

    /* holds encoder/decoder implementations by name (e.g. "base64") */
    private final transient Map<String, Coder> mCoderMap = new HashMap<>();

    @Expose
    private MessageType type;

    @Expose
    private String id;

    @Expose
    private String method;

    @Expose
    private String version;

    /**
     * Holds a JSON object while plain and a single JSON string once coded, so it is typed as
     * JsonElement.
     */
    @Expose
    private JsonElement data;

    /**
     * Coder order matters: encoding walks this list forward and decoding walks it backward.
     */
    @Expose
    private List<EncodingSpec> encoding;

    protected Message(MessageType type) {
        this.type = type;
    }

    public String getId() { return id; }

    public String getMethod() { return method; }

    public String getVersion() { return version; }

    public MessageType getType() {
        return type;
    }

    @Override
    public MessageType getMessageType() { return type; }

    /**
     * getAsJsonObject throws IllegalStateException when data is still a coded string, so call this
     * only after decoding.
     */
    public JsonObject getData() {
        return data != null ? data.getAsJsonObject() : null;
    }

    public List<EncodingSpec> getEncoding() { return encoding; }

    private boolean isDataCoded() {
        // Coded data travels as one JSON string. An object payload means it is already plain, so
        // this check prevents decoding twice or encoding twice. Missing data is not coded.
        return encoding != null && encoding.size() > 0 && data != null && data.isJsonPrimitive() && data.getAsJsonPrimitive().isString();
    }

    public void setId(String id) { this.id = id; }

    public void setMethod(String method) { this.method = method; }

    public void setData(JsonObject data) { this.data = data; }

    public void setVersion(String version) { this.version = version; }

    /**
     * An empty list is stored as null, so Gson leaves the field out by default and every check
     * treats it as no encoding.
     */
    public void setEncoding(List<EncodingSpec> encoding) {
        if (encoding != null && encoding.size() == 0) encoding = null;
        this.encoding = encoding;
    }

    /**
     * Decodes only when data still looks coded, so plain incoming data is left untouched.
     */
    public void onDeserializationComplete() throws NetworkException, IOException, DataFormatException {
        /* decode incoming data */
        if (isDataCoded()) decodeData();
    }

    /**
     * Skips encoding when data is already a coded string, so calling this twice does not code the
     * data twice.
     */
    @Override
    public void onSerializationPreperation() throws NetworkException, IOException, DataFormatException {
        /* encode outgoing data */
        if (!isDataCoded()) encodeData();
    }

    /**
     * A coder registered under a name already present replaces the earlier one; null is ignored.
     */
    public void registerCoder(Coder coder) {
        if (coder != null) {
            mCoderMap.put(coder.getName(), coder);
        }
    }

    public void registerAllCoders(List<Coder> coders) {
        for (Coder coder : coders) registerCoder(coder);
    }

    /**
     * Leaves data unchanged when there is no data or no encoding; otherwise data ends up as a
     * JsonPrimitive string.
     */
    private synchronized void encodeData() throws NetworkException, IOException, DataFormatException {
        if (data != null && encoding != null && encoding.size() > 0) {
            /* transform the data object into a string and apply the pipeline of encodings to the message data */
            String data_str = NetworkClient.getInstance().getGson().toJson(data);
            Object ret = applyCoding(data_str, encoding, false);
            // The last coder must produce a String because data has to travel as a JSON string.
            if (!(ret instanceof String)) {
                throw new NetworkException(String.format("Unexpected format after encoding data object [%s]", ret));
            }
            data = new JsonPrimitive((String) ret);
        }
    }

    private synchronized void decodeData() throws NetworkException, IOException, DataFormatException {
        /* Apply the pipeline of decodings to the message data, parse the result */
        if (encoding != null && encoding.size() > 0) {
            // data is a string primitive here when reached through onDeserializationComplete,
            // because isDataCoded checked it first.
            String data_str = data.getAsString();

            // The list is copied before reversing so the message's own encoding order stays as
            // received. For example encoding [zlib, base64] is decoded as base64 (String to
            // byte[]) and then zlib (byte[] to String), ending in JSON text.
            List<EncodingSpec> encodingList = new ArrayList<>(encoding);
            Collections.reverse(encodingList); // Decode in reverse order
            Object ret = applyCoding(data_str, encodingList, true);
            if (!(ret instanceof String)) {
                throw new NetworkException(String.format("Unexpected format after decoding data object [%s]", ret));
            }

            // Logs the decoded JSON text through the Logger library before it is parsed.
            com.orhanobut.logger.Logger.json((String) ret);

            /* re-initialise the data with the decoded message */
            data = NetworkClient.getInstance().getGson().fromJson((String) ret, JsonObject.class);
        }
    }

    /**
     * Threads one value through the coders in the given order, each output feeding the next coder;
     * a null spec returns the value unchanged, and an unknown coder name throws a
     * NetworkException.
     */
    private Object applyCoding(Object value, List<EncodingSpec> spec, boolean decoding) throws NetworkException, IOException, DataFormatException {
        if (spec != null) for (EncodingSpec encoding : spec) {
            String coderType = encoding.getCoder();
            Coder coder = getCoder(coderType);
            EncodingOptions options = encoding.getOptions();
            if (coder == null) {
                throw new NetworkException(String.format("Encoding type [%s] not supported", coderType));
            }
            value = decoding ? coder.decode(value, options) : coder.encode(value, options);
        }
        return value;
    }

    /**
     * Per-message registrations take priority over the client-wide coder lookup.
     */
    private Coder getCoder(String coderType) {
        Coder coder = mCoderMap.get(coderType);
        return coder != null ? coder : NetworkClient.getInstance().getHandler(coderType);
    }
}
