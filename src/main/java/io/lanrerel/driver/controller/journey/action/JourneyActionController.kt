/*
 * Base class for the per-state controllers that drive one passenger-group row. It binds the name,
 * address, call and action views under rootView and fills them from journeyActionView's group. It
 * turns taps into action ids handed to journeyActionView.notifyDelay. Reassigning rootView rebinds
 * everything, so listeners and texts follow the new view. Subclasses pick the id through
 * getActionId or replace performAction. Those that need EventBus events return true from
 * shouldRegisterBus, and attach must then be called to start receiving events and detach to stop.
 */
package io.lanrerel.driver.controller.journey.action

import android.view.View
import android.widget.TextView
import com.zalretro.common.util.CsvUtils
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.network.GetPassengerPhonesRequest
import com.zalretro.passenger.presenter.PassengerPhoneController
import com.oga.driver.R
import io.lanrerel.driver.helpers.ActivityNavigator
import io.lanrerel.driver.helpers.GroupLocationPicker
import io.lanrerel.driver.util.dialog.DialogBuilder
import io.lanrerel.driver.model.model.PhoneNumber
import io.lanrerel.driver.ui.activity.MainActivity
import io.lanrerel.driver.ui.callback.ActivityHost
import io.lanrerel.driver.ui.view.JourneyActionView
import org.greenrobot.eventbus.EventBus

abstract class JourneyActionController(
    val journeyActionView: JourneyActionView,
    rootView: View
) {
    /**
     * The setter rebinds, so views, listeners and texts always belong to the current root; the
     * init block does the same for the constructor value.
     */
    var rootView: View = rootView
        set(value) {
            field = value
            bindViews()
        }
    private var nameView: TextView? = null
    private var addressView: TextView? = null
    private var actionButton: View? = null

    init {
        bindViews()
    }

    /**
     * Any of the child views may be absent from the layout; each lookup is nullable and a missing
     * view is simply skipped. A tap on the row outside the buttons goes to
     * journeyActionView.notifyAction.
     */
    private fun bindViews() {
        nameView = rootView.findViewById(R.id.text_name)
        addressView = rootView.findViewById(R.id.text_address)
        actionButton = rootView.findViewById(R.id.button_action)
        val callView: View? = rootView.findViewById(R.id.view_call)
        callView?.setOnClickListener { callPassenger() }
        actionButton?.setOnClickListener { performAction() }
        rootView.setOnClickListener { journeyActionView.notifyAction() }
        bindPassengerInfo()
    }

    private fun callPassenger() {
        // Fetches the group's phone numbers and dials the first one. A null or empty list, or a
        // null number, does nothing. A network error shows the generic error dialog and returns
        // true.
        val controller = PassengerPhoneController(journeyActionView.context, object : GetPassengerPhonesRequest.ResponseDelegate() {
            override fun onResponse(bundle: GetPassengerPhonesRequest.PhonesResponse) {
                val phones: List<PhoneNumber>? = bundle.getPhones()
                phones?.firstOrNull()?.number?.let { showDialog(it) }
            }

            override fun onNetworkException(e: NetworkException?): Boolean {
                showRequestError()
                return true
            }
        })
        controller.fetchPhoneNumbers(journeyActionView.passengerGroup)
    }

    private fun showRequestError() {
        val context = journeyActionView.context
        if (context != null) {
            val message = context.getString(R.string.dialog_generic_request_error)
            val builder = DialogBuilder(context)
            builder.setMessage(message)
            builder.setAutoDismiss(true)
            builder.createDefaultHelper().show()
        }
    }

    private fun showDialog(number: String) {
        ActivityNavigator.dialNumber(dialogHost, number)

    }

    /**
     * Non-null only when the view's context implements ActivityHost; otherwise dialNumber receives
     * null.
     */
    protected val dialogHost: ContentFragment?
        get() {
            val context = journeyActionView.context
            val host = context as? ActivityHost
            return host?.getContentFragment()
        }

    /**
     * With no group, both texts are set to null. The address comes from the location
     * GroupLocationPicker picks and is passed through CsvUtils.limitItems with a limit of 2.
     */
    private fun bindPassengerInfo() {
        var name: String? = null
        var address: String? = null
        val group = journeyActionView.passengerGroup
        if (group != null) {
            name = group.groupInitiator?.passenger?.firstName
            val location = GroupLocationPicker.pickLocation(group)
            if (location != null) {
                address = CsvUtils.limitItems(location.address, 2)
            }
        }
        nameView?.text = name
        addressView?.text = address
    }

    fun attach() {
        // The isRegistered check lets attach be called repeatedly, since EventBus throws when the
        // same subscriber is registered twice.
        if (shouldRegisterBus()) {
            val bus = EventBus.getDefault()
            if (!bus.isRegistered(this)) {
                bus.register(this)
            }
        }
    }

    fun detach() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * True only when the context is a MainActivity that is not finishing and whose content
     * fragment exists and is not processing. The sheet-opening subclasses check this before
     * showing anything.
     */
    fun isActionsAvailable(): Boolean {
        val activity = mainActivity
        if (activity != null) {
            val contentFragment = activity.getContentFragment()
            if (contentFragment != null && !activity.isFinishing && !contentFragment.isProcessing) {

                return true
            }
        }
        return false
    }

    val mainActivity: MainActivity?
        get() {
            val context = journeyActionView.context
            return context as? MainActivity
        }

    protected open fun shouldRegisterBus(): Boolean {
        return false
    }

    protected open fun performAction() {
        sendAction(getActionId())
    }

    /**
     * -1 is the default id, and JourneyStateRules allows it in no state.
     */
    protected open fun getActionId(): Long {
        return -1L
    }

    protected fun sendAction(actionId: Long) {
        journeyActionView.notifyDelay(actionId)
    }
}
