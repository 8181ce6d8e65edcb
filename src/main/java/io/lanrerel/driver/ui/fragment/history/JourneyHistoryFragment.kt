/*
 * Lists the driver's past journeys page by page and opens a detail screen when a row is tapped.
 * Each loadPage call hands its offset and limit to a new RouteController along with
 * networkCallback. That callback passes the loaded history, or null on failure, to onDataLoaded.
 * The adapter's click listener starts RideHistoryDetailsActivity with the tapped item.
 */
package io.lanrerel.driver.ui.fragment.history

import android.content.Intent
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.controller.journeyhistory.ItemListAdapter
import io.lanrerel.driver.controller.journeyhistory.JourneyHistoryAdapter
import io.lanrerel.driver.controller.route.RouteController
import io.lanrerel.driver.controller.network.journey.JourneyHistoryRequest
import io.lanrerel.driver.model.model.journey.JourneyHistory
import io.lanrerel.driver.ui.activity.rides.RideHistoryDetailsActivity

class JourneyHistoryFragment : RideListFragment<JourneyHistory>() {

    /**
     * A click on a row opens the detail screen of that ride.
     */
    protected val historyAdapter = JourneyHistoryAdapter(OpenDetailListener())

    override val adapter: ItemListAdapter<*, JourneyHistory>
        get() = historyAdapter

    override fun loadPage(offset: Int, limit: Int) {
        // A new RouteController is built for every page. Each request carries its own offset and
        // limit, and all of them report back through the same networkCallback.
        RouteController(activity, networkCallback).loadPage(offset, limit)
    }

    override fun getLayoutResId() = R.layout.fragment_ride_history


    private val networkCallback: JourneyHistoryRequest.Delegate =
        object : JourneyHistoryRequest.Delegate() {
            override fun onResult(responseData: JourneyHistoryRequest.Response?) {
                onDataLoaded(responseData?.history)
            }

            override fun onError(e: NetworkException?): Boolean {
                // A failed request hands onDataLoaded null, the same value a missing response body
                // gives. The base delegate's onError then decides which flag is returned.
                onDataLoaded(null)
                return super.onError(e)
            }
        }

    inner class OpenDetailListener : ItemListAdapter.ItemClickListener<JourneyHistory> {
        override fun onItemClick(item: JourneyHistory) {
            // The tapped JourneyHistory item travels to the detail screen as an intent extra under
            // KEY_JOURNEY.
            startActivity(Intent(activity, RideHistoryDetailsActivity::class.java)
                    .putExtra(RideHistoryDetailsActivity.KEY_JOURNEY, item))
        }
    }


}
