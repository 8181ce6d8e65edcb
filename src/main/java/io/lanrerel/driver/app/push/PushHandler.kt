package io.lanrerel.driver.app.push

import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.helpers.ApplicationHelper

/**
 * Does for a ride offer what the lookup-created push listener does before the offer is posted:
 * keeps its answer timeout for offers loaded later.
 */
object PushHandler {
    fun handle(parameters: DriverLookUpCreatedPush.Parameters) {
        // A missing timeout keeps the value stored before.
        parameters.timeout?.let {
            ApplicationHelper.incomingTimeout = it
        }
    }
}
