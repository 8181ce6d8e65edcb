/*
 * Shows a journey passenger group as a row holding the group initiator's first name and the pickup
 * address. bind stores the group, and updateViews rewrites both text views from it.
 */
package io.lanrerel.driver.controller.journeyrequest

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.zalretro.common.util.inflateView
import com.oga.driver.R

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class JourneyPassengerGroupViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(parent?.inflateView(R.layout.item_journey_request_group)) {
    private val nameView: TextView
    private val addressView: TextView

    private var group: JourneyPassengerGroup? = null


    init {
        nameView = itemView.findViewById(R.id.text_name)
        addressView = itemView.findViewById(R.id.text_address)
    }

    fun bind(group: JourneyPassengerGroup?) {
        this.group = group

        updateViews()
    }

    /**
     * Both texts start as null and are always assigned. A null group, initiator, passenger or
     * pickup therefore clears the matching field, so a recycled row never keeps text from an
     * earlier group.
     */
    private fun updateViews() {
        var name: String? = null
        var address: String? = null

        val group = group

        if (group != null) {
            val passenger = group.groupInitiator?.passenger
            val pickup = group.pickup

            name = passenger?.firstName

            if (pickup != null) {
                address = pickup.address
            }
        }

        nameView.text = name
        addressView.text = address
    }
}
