/*
 * Turns an action id for a passenger group into a network request task after two gates. First,
 * JourneyStateRules must allow the id for the group's state. Second, the delegate set with
 * setDelegate must approve through canStart. The started task reports back to this object as its
 * TaskCallback, and the outcome is forwarded to the same delegate. With no delegate, results are
 * dropped and errors return false. setDelegate returns the dispatcher, so it can be chained after
 * create.
 */
package io.lanrerel.driver.controller.journey.dispatch

import android.content.Context
import io.lanrerel.driver.controller.journey.dispatch.task.ArrivalRequestTask
import io.lanrerel.driver.controller.journey.dispatch.task.DropoffRequestTask
import io.lanrerel.driver.controller.journey.dispatch.task.NoShowRequestTask
import io.lanrerel.driver.controller.journey.dispatch.task.PickupRequestTask
import io.lanrerel.driver.controller.journey.dispatch.task.TaskCallback
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class PassengerActionDispatcher(private val context: Context) : TaskCallback {
    private var listener: ActionListener? = null
    /**
     * Returns true only when a task was started. For example, a group in ON_BOARD with id 4 starts
     * a DropoffRequestTask, while the same group with id 3 returns false at the first check.
     */
    fun dispatch(group: JourneyPassengerGroup, actionId: Long): Boolean {
        if (!JourneyStateRules.isActionAllowed(group, actionId)) return false
        // without a listener nothing is started
        if (listener?.canStart(group, actionId) != true) return false
        // action ids: 1 arrive, 2 no-show, 3 pickup, 4 drop-off
        val task = when (actionId) {
            3L -> PickupRequestTask(context, group, this)
            2L -> NoShowRequestTask(context, group, this)
            4L -> DropoffRequestTask(context, group, this)
            1L -> ArrivalRequestTask(context, group, this)
            else -> null
        } ?: return false
        task.execute()
        return true
    }

    override fun onTaskDone(group: JourneyPassengerGroup, actionId: Long) {
        listener?.onActionDone(group, actionId)
    }

    override fun onTaskError(
        group: JourneyPassengerGroup,
        actionId: Long,
        e: Exception?
    ): Boolean {
        return listener?.onActionError(group, actionId, e) ?: false
    }

    fun setDelegate(delegate: ActionListener): PassengerActionDispatcher {
        listener = delegate
        return this
    }

    companion object {
        fun create(context: Context): PassengerActionDispatcher {
            return PassengerActionDispatcher(context)
        }
    }
}
