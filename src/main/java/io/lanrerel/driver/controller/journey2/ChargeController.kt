/*
 * Drives the fare-charging step of a journey: onCreate builds a JourneyChargeFragment, which
 * getViewContract hands out through fragment(). An EventBus FareAmountHolder event ends the step
 * by calling closeController, and the title comes from a string resource.
 */
package io.lanrerel.driver.controller.journey2

import com.oga.driver.R
import io.lanrerel.driver.helpers.ActivityNavigator
import io.lanrerel.driver.model.FareAmountHolder
import io.lanrerel.driver.ui.fragment.MainFragment
import io.lanrerel.driver.ui.fragment.journey.JourneyChargeFragment
import org.greenrobot.eventbus.Subscribe

class ChargeController(mainFragment: MainFragment) : JourneyController(mainFragment) {

    private var journeyFragment: JourneyChargeFragment? = null

    override fun getViewContract(): JourneyChargeFragment? {
        return fragment()
    }

    override fun onCreate() {
        journeyFragment = JourneyChargeFragment()
    }

    /**
     * Any FareAmountHolder posted on the bus closes the step; the event's contents are not read
     * here.
     */
    @Subscribe
    fun onJourneyChargeSubmitted(event: FareAmountHolder) {
        closeController()
    }

    override fun onStop() {
        super.onStop()
        // Leaving this step always hides the fare entry keyboard, whatever caused the stop.

        ActivityNavigator.hideKeyboard(mainFragment.activity)

    }

    override fun getTitle(): String {
        // Falls back to an empty title when no context is attached.
        return context?.getString(R.string.journey_title_charge) ?: ""
    }

    override fun hasMenu(): Boolean {
        return true
    }

    fun fragment(): JourneyChargeFragment? {
        return journeyFragment
    }
}
