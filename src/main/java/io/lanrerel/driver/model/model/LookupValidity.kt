package io.lanrerel.driver.model.model

import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush

/**
 * With created 10 s ago and timeout 15, the lookup is valid. At 15 s it is not, because integer
 * division truncates the elapsed milliseconds.
 */
class LookupValidity(val params: DriverLookUpCreatedPush.Parameters) {
    // Valid while fewer seconds than the timeout have passed since the lookup was created
    val isValid: Boolean
        get() = if (params.created != null)
            (System.currentTimeMillis() - params.createdMillis) / 1000 < params.timeout ?: 0L
        else
            false
}
