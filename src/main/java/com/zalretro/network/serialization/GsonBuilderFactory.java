/*
 * Builds the GsonBuilder used for network messages, sending SerializableMessage values through
 * MessageAdapter and Date values through DateAdapter. Writing a message first runs its
 * onSerializationPreperation hook. Reading one picks a concrete class from the type field and then
 * runs onDeserializationComplete. An exception from either hook is rethrown as JsonParseException,
 * so callers see a single failure type.
 */
package com.zalretro.network.serialization;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalretro.network.gson.GsonProvider;
import com.zalretro.network.message.Message;
import com.zalretro.network.message.Response;
import com.zalretro.network.message.SerializableMessage;
import com.zalretro.network.message.SimpleRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base Gson setup: messages are written by their runtime type and read by their "type" field
 * ("request" and "push" as a request, "response" as a response, anything else as null), and
 * dates are ISO-8601 UTC with milliseconds. Subclasses add their own adapters.
 */
public class GsonBuilderFactory implements GsonProvider {

    /**
     * The quoted T and Z are literal text, so Z is matched as a character, not parsed as a zone.
     * The UTC zone set in createFormat is what makes the times UTC.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public GsonBuilder createGsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(SerializableMessage.class, new MessageAdapter())
                .registerTypeAdapter(Date.class, new DateAdapter());
    }

    private static class MessageAdapter implements JsonSerializer<SerializableMessage>, JsonDeserializer<SerializableMessage> {

        @Override
        public JsonElement serialize(SerializableMessage src, Type typeOfSrc, JsonSerializationContext context) {
            try {
                src.onSerializationPreperation();
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
            // Serializing by the runtime class keeps the subclass's own fields in the output.
            return context.serialize(src, src.getClass());
        }

        @Override
        public SerializableMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonElement type = json.getAsJsonObject().get("type");
            // A missing or non-primitive type field leaves name null, which falls through to the
            // null result below.
            String name = type != null && type.isJsonPrimitive() ? type.getAsString() : null;
            Class<? extends Message> messageClass;
            if ("request".equals(name) || "push".equals(name)) {
                messageClass = SimpleRequest.class;
            } else if ("response".equals(name)) {
                messageClass = Response.class;
            } else {
                return null;
            }
            // Deserializing as the concrete class lets Gson fill its fields directly rather than
            // passing the object back to this adapter.
            Message message = context.deserialize(json, messageClass);
            try {
                message.onDeserializationComplete();
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
            return message;
        }
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * A new formatter is made on each call because SimpleDateFormat keeps mutable state and
         * must not be shared between threads.
         */
        private SimpleDateFormat createFormat() {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(createFormat().format(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Text that does not match the pattern, such as a time without the milliseconds
                // part, raises ParseException, which is rethrown as JsonParseException.
                return createFormat().parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
