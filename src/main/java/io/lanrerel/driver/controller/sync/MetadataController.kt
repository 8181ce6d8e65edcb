/*
 * Sends one LocationUpdate as a ReportFakeGpsRequest and passes a successful response on to an
 * optional delegate.
 */
package io.lanrerel.driver.controller.sync

import android.content.Context
import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.tracking.ReportFakeGpsRequest
import io.lanrerel.driver.controller.network.tracking.ReportFakeGpsRequest.ReportFakeGpsDelegate
import io.lanrerel.driver.controller.network.tracking.ReportFakeGpsRequest.ReportFakeGpsParameters
import io.lanrerel.driver.controller.network.tracking.ReportFakeGpsRequest.ReportFakeGpsResponse
import io.lanrerel.driver.model.model.location.LocationUpdate

class MetadataController(
        context: Context,
        val listener: ReportFakeGpsDelegate?
) :
    RequestController<ReportFakeGpsRequest, ReportFakeGpsResponse>(context) {

    override val isSuppressed: Boolean
        get() = true

    /**
     * Only responses are relayed; exceptions stay with the inherited handling of
     * ReportFakeGpsDelegate and never reach listener.
     */
    private val responseListener = object : ReportFakeGpsDelegate() {
        override fun onResponse(responseData: ReportFakeGpsResponse) {
            listener?.onResponse(responseData)
        }
    }

    fun submitMetadata(metadata: LocationUpdate) {
        val params = ReportFakeGpsParameters(metadata)
        // Unlike LocationUpdateController there is no empty check, so each call sends a request,
        // and a null context throws at context!!.
        val request = ReportFakeGpsRequest(context!!, params, responseListener)
        deliver(request)
    }
}
