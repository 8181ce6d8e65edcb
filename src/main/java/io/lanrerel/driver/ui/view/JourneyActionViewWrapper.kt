/*
 * Hosts the journey's passenger group action panels in a single RecyclerView built in code. It
 * feeds the adapter groups from a Journey and passes the delegate on to it.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import io.lanrerel.driver.controller.journey.JourneyActionAdapter
import io.lanrerel.driver.model.model.journey.Journey

class JourneyActionViewWrapper : FrameLayout {

    private var adapter: JourneyActionAdapter? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupRecycler(attrs)
    }

    private fun setupRecycler(attrs: AttributeSet?) {
        adapter = JourneyActionAdapter(context)
        val recycler = RecyclerView(context)
        // Frozen layout makes the RecyclerView ignore scroll calls and defer layout requests.
        recycler.setLayoutFrozen(true)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        recycler.addOnItemTouchListener(RecyclerItemListener(context))
        addView(recycler)
    }

    fun setJourney(journey: Journey?) {
        // A null journey leaves the current groups shown.
        journey?.let {
            adapter?.setGroups(it.passengerGroups)
        }
    }

    fun setDelegate(delegate: JourneyActionView.Delegate?) {
        adapter?.setDelegate(delegate)
    }
}
