/*
 * Base class for action request tasks: execute calls the subclass's run. The notify methods add
 * the fixed group and action id before calling the callback. With no callback, success is dropped
 * and failure returns false.
 */
package io.lanrerel.driver.controller.journey.dispatch.task

import android.content.Context
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

abstract class RequestTask(
    private val actionId: Long, val context: Context?,
    val group: JourneyPassengerGroup, private val callback: TaskCallback?
) {
    fun execute() {
        run()
    }

    protected fun notifySuccess() {
        callback?.onTaskDone(group, actionId)
    }

    protected fun notifyFailure(e: Exception?): Boolean {
        return callback?.onTaskError(group, actionId, e) ?: false
    }

    protected abstract fun run()
}
