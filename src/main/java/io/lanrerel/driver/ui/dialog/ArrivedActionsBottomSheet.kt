package io.lanrerel.driver.ui.dialog

import com.oga.driver.R
import io.lanrerel.driver.model.PassengerGroupChangedEvent
import io.lanrerel.driver.model.PassengerGroupHolder
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import org.greenrobot.eventbus.EventBus

/**
 * Actions for a group whose driver has arrived: pickup posts PassengerGroupChangedEvent, no-show
 * posts PassengerGroupHolder (ArrivedActionsController subscribes to both).
 */
class ArrivedActionsBottomSheet : GroupActionsSheet() {

    /**
     * Order matters: onActionSelected maps index 0 to pickup and any other index to no-show.
     */
    override val actionTitles = intArrayOf(R.string.journey_action_pickup, R.string.ride_history_state_no_show)

    override fun onActionSelected(index: Int, group: JourneyPassengerGroup) {
        EventBus.getDefault().post(if (index == 0) PassengerGroupChangedEvent(group) else PassengerGroupHolder(group))
    }

    /**
     * Lets callers build the arguments as ArrivedActionsBottomSheet.Data.
     */
    typealias Data = GroupActionsSheet.Data
}
