/*
 * Row for one journey in the history list: it inflates the ride history layout and, on each bind,
 * passes the journey to its RideSummaryView.
 */
package io.lanrerel.driver.controller.journeyhistory

import android.view.ViewGroup
import com.zalretro.common.util.inflateView
import com.oga.driver.R
import io.lanrerel.driver.model.model.journey.JourneyHistory
import io.lanrerel.driver.ui.view.ride.RideSummaryView

class RideHistoryViewHolder(
    parent: ViewGroup,
    listener: ItemListAdapter.ItemClickListener<in JourneyHistory>
) : ItemViewHolder<JourneyHistory>(
    parent.inflateView(
        R.layout.view_item_ride_history
    ),
    listener
) {

    /**
     * Looked up once when the holder is built, then reused across binds.
     */
    private val summaryView = itemView.findViewById<RideSummaryView>(R.id.item_ride_summary)

    override fun onItemBound() {
        summaryView.journey = getItem()

    }
}
