/*
 * Lets Gson build the JourneyPassenger interface by deserializing any JSON object as
 * JourneyPassengerImpl through the current context. Any non-object element, such as a JSON null, a
 * primitive or an array, yields null.
 */
package io.lanrerel.driver.model.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.lanrerel.driver.model.model.journey.JourneyPassengerImpl
import io.lanrerel.driver.model.model.user.JourneyPassenger
import java.lang.reflect.Type

class JourneyPassengerDeserializer : JsonDeserializer<JourneyPassenger> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): JourneyPassenger? {
        return if (json.isJsonObject) {
            context.deserialize<JourneyPassenger>(json, JourneyPassengerImpl::class.java)
        } else {
            null
        }
    }
}
