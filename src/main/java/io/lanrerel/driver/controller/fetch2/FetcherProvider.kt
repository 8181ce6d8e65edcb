/*
 * Keeps one DriverMeFetcher and one JourneyFetcher for the process, creating each lazily on its
 * first request and returning the same object afterwards.
 */
package io.lanrerel.driver.controller.fetch2

import android.content.Context

object FetcherProvider {
    private var driverMeFetcher: DriverMeFetcher? = null
    fun getDriverMeFetcher(context: Context): DriverMeFetcher {
        var fetcher = driverMeFetcher
        if (fetcher == null) {
            fetcher = DriverMeFetcher(context)
            driverMeFetcher = fetcher
        } else {
            // A reused fetcher takes the newest context only when it has no request in flight.
            fetcher.setContext(context)
        }
        return fetcher
    }

    private var journeyFetcher: JourneyFetcher? = null
    fun getJourneyFetcher(context: Context): JourneyFetcher {
        var fetcher = journeyFetcher
        if (fetcher == null) {
            fetcher = JourneyFetcher(context)
            journeyFetcher = fetcher
        } else {
            fetcher.setContext(context)
        }
        return fetcher
    }
}
