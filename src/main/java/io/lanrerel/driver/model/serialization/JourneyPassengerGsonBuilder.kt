/*
 * Takes the base factory's GsonBuilder and adds the JourneyPassenger deserializer, so any Gson it
 * builds can read that interface.
 */
package io.lanrerel.driver.model.serialization

import com.google.gson.GsonBuilder
import com.zalretro.network.serialization.GsonBuilderFactory
import io.lanrerel.driver.model.model.user.JourneyPassenger

class JourneyPassengerGsonBuilder : GsonBuilderFactory() {

    override fun createGsonBuilder(): GsonBuilder {
        val builder = super.createGsonBuilder()
        builder.registerTypeAdapter(JourneyPassenger::class.java, JourneyPassengerDeserializer())
        return builder
    }
}
