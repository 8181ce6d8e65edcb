/*
 * Controller whose action id -1 is allowed by JourneyStateRules in no state.
 */
package io.lanrerel.driver.controller.journey.action

import android.view.View
import io.lanrerel.driver.ui.view.JourneyActionView

class IdleActionController(journeyActionView: JourneyActionView, rootView: View) :
    JourneyActionController(journeyActionView, rootView) {

    override fun getActionId(): Long {
        return -1L
    }
}
