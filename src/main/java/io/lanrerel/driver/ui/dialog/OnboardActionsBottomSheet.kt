/*
 * A single-action sheet: the base class lists actionTitles and, when the driver picks one, calls
 * onActionSelected, which posts the group on the EventBus.
 */
package io.lanrerel.driver.ui.dialog

import com.oga.driver.R
import io.lanrerel.driver.model.PassengerGroupEvent
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import org.greenrobot.eventbus.EventBus

/**
 * Actions for an on-board group: drop-off posts PassengerGroupEvent (OnboardActionController
 * subscribes to it).
 */
class OnboardActionsBottomSheet : GroupActionsSheet() {

    override val actionTitles = intArrayOf(R.string.journey_action_dropoff)

    /**
     * Index is ignored because only one action exists.
     */
    override fun onActionSelected(index: Int, group: JourneyPassengerGroup) {
        EventBus.getDefault().post(PassengerGroupEvent(group))
    }

    typealias Data = GroupActionsSheet.Data
}
