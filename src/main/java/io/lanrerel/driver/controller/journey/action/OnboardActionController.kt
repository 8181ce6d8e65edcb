/*
 * Lets the driver confirm drop-off for a group that is on board. The action button opens
 * OnboardActionsBottomSheet carrying the group instead of sending an id. The drop-off choice
 * arrives as a PassengerGroupEvent on EventBus, which is received only between attach and detach
 * since this controller opts into registration. It becomes action 4 only when the event's group
 * equals this view's group.
 */
package io.lanrerel.driver.controller.journey.action

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.ContextCache
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.model.PassengerGroupEvent
import io.lanrerel.driver.ui.dialog.OnboardActionsBottomSheet
import io.lanrerel.driver.ui.view.JourneyActionView
import org.greenrobot.eventbus.Subscribe

class OnboardActionController(journeyActionView: JourneyActionView, rootView: View) :
    JourneyActionController(journeyActionView, rootView) {

    override fun shouldRegisterBus(): Boolean {
        return true
    }

    override fun performAction() {
        val context = rootView.context
        // Nothing opens unless ContextCache.register accepts the context and isActionsAvailable is
        // true.
        if (ContextCache.register(context) && isActionsAvailable()) {
            val activity = mainActivity
            if (activity != null) {
                val fragmentManager = activity.supportFragmentManager
                if (fragmentManager != null) {
                    val sheetData: OnboardActionsBottomSheet.Data = OnboardActionsBottomSheet.Data()
                    sheetData.setPassengerGroup(journeyActionView.passengerGroup)
                    val args = Bundle()
                    ParcelExtras.putParcelInBundle(args, sheetData)
                    val sheet: OnboardActionsBottomSheet = OnboardActionsBottomSheet()
                    sheet.arguments = args
                    sheet.show(fragmentManager, sheet.tag)
                }
            }
        }
    }

    // drop-off
    @Subscribe
    fun onDropoffButtonClicked(event: PassengerGroupEvent) {
        if (event.group == journeyActionView.passengerGroup) {
            sendAction(4L)
        }
    }

    /**
     * Not used by performAction, which is overridden; -1 is allowed by JourneyStateRules in no
     * state.
     */
    override fun getActionId(): Long {
        return -1L
    }
}
