/*
 * Shows the journey summary step. The fragment is created on register, and an EmptyMarkerEvent
 * from the bus reloads the driver, which lets the main fragment move on to the state that follows.
 */
package io.lanrerel.driver.controller.journey2

import com.zalretro.common.view.fragment.ContentFragment
import com.oga.driver.R
import io.lanrerel.driver.model.EmptyMarkerEvent
import io.lanrerel.driver.ui.fragment.MainFragment
import io.lanrerel.driver.ui.fragment.journey.summary.SummaryFragment
import org.greenrobot.eventbus.Subscribe

class SummaryController(mainFragment: MainFragment) : JourneyController(mainFragment) {
    var summaryFragment: SummaryFragment? = null
        private set
    /**
     * Null until onRegister, so getViewContract's cast fails if it is called earlier.
     */
    override val view get() = summaryFragment

    override fun getViewContract(): ContentFragment {
        return view as ContentFragment
    }

    override fun onRegister() {
        summaryFragment = SummaryFragment()
    }

    @Subscribe
    fun onJourneyEndSubmitted(event: EmptyMarkerEvent) {
        loadDriverMe()
    }

    override fun getTitle(): String {
        return context?.getString(R.string.journey_title_summary) ?: ""
    }

    /**
     * Keeps the subscription, so onJourneyEndSubmitted receives its events.
     */
    override fun shouldRegisterEventBus(): Boolean {
        return true
    }
}
