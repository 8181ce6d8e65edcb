/*
 * Inflates a journey action row and points its view at a shared delegate, then sets one passenger
 * group per bind.
 */
package io.lanrerel.driver.controller.journey

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.ui.view.JourneyActionView

class JourneyActionViewHolder(
        parent: ViewGroup?,
        delegate: JourneyActionView.Delegate
) : RecyclerView.ViewHolder(parent?.let { ViewUtil.inflateView(it, R.layout.item_journey_action) }) {

    // The layout's root must be a JourneyActionView, or this cast throws.
    private val actionView: JourneyActionView = itemView as JourneyActionView

    init {
        actionView.delegate = delegate
    }

    fun bind(passengerGroup: JourneyPassengerGroup?) {
        actionView.passengerGroup = passengerGroup
    }
}
