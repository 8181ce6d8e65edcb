package io.lanrerel.driver.controller.network.push

import android.content.Context
import io.lanrerel.driver.controller.network.Endpoint

/**
 * Listener for the push the server sends when the driver's journey changes.
 */
abstract class JourneyUpdatedPush(context: Context) : JourneyPush(context, Endpoint.JOURNEY_UPDATED)
