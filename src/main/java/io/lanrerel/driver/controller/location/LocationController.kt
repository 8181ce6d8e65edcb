/*
 * Fetches an encoded polyline between two points and reports it through a plain Kotlin callback
 * that takes either the polyline or the error. Each call builds its own delegate and hands the
 * request to submit rather than deliver.
 */
package io.lanrerel.driver.controller.location

import android.content.Context

import com.zalretro.common.model.Geopoint
import com.zalretro.network.exception.NetworkException

import io.lanrerel.driver.controller.cache.RequestController
import io.lanrerel.driver.controller.network.tools.ToolsPolylineRequest

class LocationController(context: Context?) : RequestController<ToolsPolylineRequest, ToolsPolylineRequest.Response>(context) {


    fun fetchPolyline(start: Geopoint?, end: Geopoint?, callback: (String?, NetworkException?) -> Unit) {
        context?.let { context ->
            ToolsPolylineRequest.Parameters().also { p ->
                p.start = start
                p.end = end
                submit(ToolsPolylineRequest(context, p, object : ToolsPolylineRequest.Delegate() {
                    override fun onResult(responseData: ToolsPolylineRequest.Response?) {
                        detachView()
                        // A null response yields (null, null), so callers cannot rely on one of
                        // the two arguments being non-null.
                        callback(responseData?.polyline, null)
                    }

                    override fun onError(e: NetworkException?): Boolean {
                        detachView()
                        callback(null, e)
                        // The error is always reported as handled.
                        return true
                    }
                }))
            }
        }
    }
}
