/*
 * Lists journey passenger groups with one JourneyPassengerGroupViewHolder per group. A null list
 * counts as empty, and setGroups swaps in the new list and redraws all rows.
 */
package io.lanrerel.driver.controller.journeyrequest

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class JourneyRequestAdapter(private val context: Context) : RecyclerView.Adapter<JourneyPassengerGroupViewHolder>() {
    private var groups: List<JourneyPassengerGroup>? = null


    override fun getItemCount(): Int {
        return groups?.size ?: 0
    }

    fun setGroups(groups: List<JourneyPassengerGroup>?) {
        this.groups = groups
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): JourneyPassengerGroupViewHolder {
        return JourneyPassengerGroupViewHolder(parent)
    }

    override fun onBindViewHolder(holder: JourneyPassengerGroupViewHolder?, i: Int) {
        if (holder != null) {
            holder.bind(getGroup(i))
        }
    }

    fun getGroup(i: Int): JourneyPassengerGroup? {
        // Returns null only when no list is set; otherwise i must be within groups.size.
        return if (groups == null) null else groups!![i]
    }
}
