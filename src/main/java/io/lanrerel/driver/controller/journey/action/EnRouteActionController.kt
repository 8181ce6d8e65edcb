/*
 * Controller for a group being driven to: its action button sends id 1 (arrive) through the base
 * performAction.
 */
package io.lanrerel.driver.controller.journey.action

import android.view.View
import io.lanrerel.driver.ui.view.JourneyActionView

class EnRouteActionController(journeyActionView: JourneyActionView, rootView: View) :
    JourneyActionController(journeyActionView, rootView) {

    // arrive
    override fun getActionId(): Long {
        return 1L
    }
}
