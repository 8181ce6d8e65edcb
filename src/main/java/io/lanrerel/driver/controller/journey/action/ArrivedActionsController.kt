/*
 * Lets the driver choose pickup or no-show for a group the driver has arrived at. Tapping the
 * action button does not send an id directly. It opens ArrivedActionsBottomSheet with the group
 * parcelled into its arguments. The sheet's choice comes back as EventBus events, which this
 * controller receives only between attach and detach because it opts into bus registration. Each
 * event is compared with this view's own group, so controllers for several groups can listen at
 * once without acting on each other's events.
 */
package io.lanrerel.driver.controller.journey.action

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.ContextCache
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.model.PassengerGroupChangedEvent
import io.lanrerel.driver.model.PassengerGroupHolder
import io.lanrerel.driver.ui.dialog.ArrivedActionsBottomSheet
import io.lanrerel.driver.ui.view.JourneyActionView
import org.greenrobot.eventbus.Subscribe

class ArrivedActionsController(journeyActionView: JourneyActionView, rootView: View) :
    JourneyActionController(journeyActionView, rootView) {

    override fun shouldRegisterBus(): Boolean {
        return true
    }

    override fun performAction() {
        val context = rootView.context
        // The sheet opens only when ContextCache.register accepts the context and
        // isActionsAvailable holds; otherwise the tap does nothing.
        if (ContextCache.register(context) && isActionsAvailable()) {
            val activity = mainActivity
            if (activity != null) {
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager != null) {
                    val sheetData: ArrivedActionsBottomSheet.Data = ArrivedActionsBottomSheet.Data()
                    sheetData.setPassengerGroup(journeyActionView.passengerGroup)
                    val args = Bundle()
                    ParcelExtras.putParcelInBundle(args, sheetData)
                    val sheet: ArrivedActionsBottomSheet = ArrivedActionsBottomSheet()
                    sheet.arguments = args
                    sheet.show(fragmentManager, sheet.tag)
                }
            }
        }
    }

    // pickup
    @Subscribe
    fun onPickupButtonClicked(event: PassengerGroupChangedEvent) {
        if (event.group == journeyActionView.passengerGroup) {
            sendAction(3L)
        }
    }

    // no-show
    @Subscribe
    fun onNoshowButtonClicked(event: PassengerGroupHolder) {
        if (event.group == journeyActionView.passengerGroup) {
            sendAction(2L)
        }
    }

    /**
     * Not reached by performAction, which is overridden here; -1 is allowed by JourneyStateRules
     * in no state.
     */
    override fun getActionId(): Long {
        return -1L
    }
}
