package io.lanrerel.driver.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

/**
 * Base of the action sheets of a passenger group row: a list of actions at the bottom of the
 * screen. Choosing one hands it to the subclass with the group, which posts it on the EventBus.
 */
abstract class GroupActionsSheet : AppCompatDialogFragment() {

    protected abstract val actionTitles: IntArray

    protected abstract val passengerGroup: JourneyPassengerGroup?

    protected abstract fun onActionSelected(index: Int, group: JourneyPassengerGroup)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val titles = actionTitles.map { getString(it) }.toTypedArray()
        return AlertDialog.Builder(context!!)
                .setItems(titles) { _, which -> passengerGroup?.let { onActionSelected(which, it) } }
                .create()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
}
