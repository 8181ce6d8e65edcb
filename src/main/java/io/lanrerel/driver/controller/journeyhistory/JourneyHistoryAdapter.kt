/*
 * Journey-history adapter: every view type gets a RideHistoryViewHolder sharing one click
 * listener, while ItemListAdapter handles items and binding.
 */
package io.lanrerel.driver.controller.journeyhistory

import android.view.ViewGroup
import io.lanrerel.driver.model.model.journey.JourneyHistory

class JourneyHistoryAdapter(
    private val listener: ItemListAdapter.ItemClickListener<in JourneyHistory>
) : ItemListAdapter<RideHistoryViewHolder, JourneyHistory>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RideHistoryViewHolder {
        return RideHistoryViewHolder(
            parent,
            listener
        )
    }
}
