/*
 * Feeds a list of passenger groups to a RecyclerView, one JourneyActionView per group. The adapter
 * hands itself to every view holder as its delegate and forwards each view event to an outer
 * delegate that can be set or replaced at any time. Because holders hold the adapter rather than
 * the outer delegate, a replacement takes effect without rebinding. With no groups or no delegate,
 * the list is empty and events are dropped.
 */
package io.lanrerel.driver.controller.journey

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.ui.view.JourneyActionView

class JourneyActionAdapter(
        private val context: Context
) : RecyclerView.Adapter<JourneyActionViewHolder>(), JourneyActionView.Delegate {

    private var delegate: JourneyActionView.Delegate? = null
    private var groups: List<JourneyPassengerGroup>? = null

    fun setDelegate(delegate: JourneyActionView.Delegate?) {
        this.delegate = delegate
    }

    fun setGroups(groups: List<JourneyPassengerGroup>?) {
        this.groups = groups
        // Redraws every row, since no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): JourneyActionViewHolder {
        return JourneyActionViewHolder(parent, this)
    }

    override fun onBindViewHolder(holder: JourneyActionViewHolder?, position: Int) {
        holder?.bind(getGroup(position))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return groups?.size ?: 0
    }

    fun getGroup(position: Int): JourneyPassengerGroup? {
        // Null when no list is set; an out-of-range position on a set list throws.
        return groups?.get(position)
    }

    override fun onDelay(view: JourneyActionView, group: JourneyPassengerGroup?, delay: Long) {
        delegate?.onDelay(view, group, delay)
    }

    override fun isVisible(view: JourneyActionView, group: JourneyPassengerGroup?): Boolean {

        // With no outer delegate, views are reported as not visible.
        return delegate?.isVisible(view, group) ?: false
    }

    override fun onAction(view: JourneyActionView, group: JourneyPassengerGroup?) {
        delegate?.onAction(view, group)
    }
}
