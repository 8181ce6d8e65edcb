package io.lanrerel.driver.controller.network.push

import android.content.Context
import io.lanrerel.driver.controller.network.Endpoint

/**
 * Listener for the push the server sends when a journey is created for the driver.
 */
abstract class JourneyCreatedPush(context: Context) : JourneyPush(context, Endpoint.JOURNEY_CREATED)
