/*
 * Shows the current journey's passenger-group actions and lets the driver act only on the group
 * that the stored journey names as next. The journey is loaded once the view exists, loaded again
 * on every resume, and replaced whenever a JourneyHolder event arrives. Taps on the action view
 * open a group info dialog, and delayed actions go to a PassengerActionDispatcher. The dispatcher
 * calls back canStart, which uses the same next-group check as the tap handler and explains a
 * refusal in an alert.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.controller.journey.dispatch.ActionListener
import io.lanrerel.driver.controller.journey.dispatch.PassengerActionDispatcher
import io.lanrerel.driver.model.JourneyHolder
import io.lanrerel.driver.model.dao.JourneyStateDAO
import io.lanrerel.driver.model.model.journey.Journey
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup
import io.lanrerel.driver.ui.dialog.GroupInfoDialogFragment
import io.lanrerel.driver.ui.fragment.BaseFragment
import io.lanrerel.driver.ui.view.JourneyActionView
import io.lanrerel.driver.ui.view.JourneyActionViewWrapper
import org.greenrobot.eventbus.Subscribe

class JourneyActionFragment : BaseFragment(), ActionListener {

    private var dispatcher: PassengerActionDispatcher? = null
    private lateinit var journeyActionViewWrapper: JourneyActionViewWrapper
    private val actionListener = object : JourneyActionView.Delegate {
        override fun onAction(view: JourneyActionView, group: JourneyPassengerGroup?) {
            // The dialog is skipped when there is no activity, the activity is finishing or the
            // fragment is closing, so nothing is shown on a screen that is going away.
            baseActivity?.takeIf { !it.isFinishing && !isClosing() }

                    ?.let {
                        // A tap on any group other than the next one does nothing.
                        if (group != null && isVisible(view, group)) {
                            val dialogFragment = GroupInfoDialogFragment.newInstance(group)
                            dialogFragment.show(it.supportFragmentManager, null)
                        }
                    }
        }

        override fun onDelay(view: JourneyActionView, group: JourneyPassengerGroup?, delay: Long) {
            // Until onViewCreated sets the dispatcher, or for a null group, the action is dropped.
            group?.let {
                dispatcher?.dispatch(it, delay)
            }
        }

        override fun isVisible(view: JourneyActionView, group: JourneyPassengerGroup?): Boolean {
            return isNextGroup(group)
        }
    }

    override fun getTitle(): String = ""

    override val isEventBusEnabled: Boolean
        get() = true

    override fun getLayoutResId(): Int = R.layout.fragment_bottom_journey

    override fun onResume() {
        super.onResume()
        // The journey is read again on each resume, not only after the view is created.
        observeJourney()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering this fragment as the delegate routes the dispatcher's canStart, onActionDone
        // and onActionError calls back here.
        dispatcher = PassengerActionDispatcher.create(activity).setDelegate(this)
        observeJourney()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // A missing view or a view of another type fails here with an exception.
        journeyActionViewWrapper = (rootView.findViewById<View>(R.id.journey_action_view_wrapper) as? JourneyActionViewWrapper)!!
        journeyActionViewWrapper.setDelegate(actionListener)
    }

    private fun observeJourney() {
        loadCurrentJourney(object : JourneyCallback {
            override fun onJourneyLoaded(journey: Journey?) {
                setJourney(journey)
            }
        })
    }

    private fun setJourney(journey: Journey?) {
        journeyActionViewWrapper.setJourney(journey)
    }

    @Subscribe
    fun onJourneyUpdated(event: JourneyHolder) {
        setJourney(event.journey)
    }

    private fun isNextGroup(group: JourneyPassengerGroup?): Boolean {
        // For example, when nextAction.passengerGroupId is "g1", a group with id "g1" gives true.
        // A missing journey, next action or group id gives false.
        return JourneyStateDAO.journey?.nextAction?.passengerGroupId?.equals(group?.id) ?: false
    }

    override fun canStart(group: JourneyPassengerGroup?, delay: Long): Boolean {
        val nextGroup = isNextGroup(group)

        // When the group is out of order, the alert is shown and false is returned so the
        // dispatcher does not start the action.
        if (!nextGroup) {
            AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_group_action_incorrect_order_title)
                    .setMessage(R.string.dialog_group_action_incorrect_order_message)
                    .setPositiveButton(R.string.dialog_default_button_title, null)
                    .create()
                    .show()
        }
        return nextGroup
    }

    override fun onActionDone(group: JourneyPassengerGroup?, delay: Long) {

    }

    override fun onActionError(group: JourneyPassengerGroup?, delay: Long, error: Exception?): Boolean {

        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
