package io.lanrerel.driver.ui.fragment.history

import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.controller.journeyhistory.ItemListAdapter
import io.lanrerel.driver.controller.journeyhistory.JourneyHistoryAdapter
import io.lanrerel.driver.controller.route.RouteController
import io.lanrerel.driver.controller.network.journey.JourneyHistoryRequest
import io.lanrerel.driver.model.model.journey.JourneyHistory

class JourneyHistoryFragment : RideListFragment<JourneyHistory>() {

    /**
     * Rows do nothing when clicked; this listener only satisfies the adapter's constructor.
     */
    protected val presenter = JourneyHistoryAdapter(NoOpHistoryListener())

    override val adapter: ItemListAdapter<JourneyHistory>
        get() = presenter

    override fun loadPage(offset: Int, limit: Int) {
        RouteController(activity, networkCallback).loadRoute(offset, limit)
    }

    override val layoutResId get() = R.layout.fragment_ride_history

    private val networkCallback: JourneyHistoryRequest.Callback =
        object : JourneyHistoryRequest.Callback() {
            override fun onResult(responseData: JourneyHistoryRequest.Response) {
                onDataLoaded(responseData.history)
            }

            // A failed load still reports null to onDataLoaded so the list leaves its loading
            // state; the base callback's return value is passed through unchanged.
            override fun onError(e: NetworkException): Boolean {
                onDataLoaded(null)
                return super.onError(e)
            }
        }

    class NoOpHistoryListener : ItemListAdapter.ItemClickListener<JourneyHistory> {
        override fun onItemClick(item: JourneyHistory?) {}
    }

}
