/*
 * Shows an incoming driver lookup with its passenger groups, pickup time and a countdown ring. The
 * driver can accept it, reject it, or let it run out. initViews reads the lookup, the timeout and
 * the remaining seconds from the arguments, binds them, and starts countdownTask. That task ticks
 * once a second and calls dismiss when the count reaches zero. Accept and reject send a single
 * response through DriverLookupResponder, and a successful reply returns the outcome via
 * deliverResult. dismiss sends a reject and returns false at once. The requestSent and
 * resultReturned flags limit the fragment to one request and one delivered result.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.BundleUtil
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout
import com.zalretro.common.util.shared.animatable.ValueListener
import com.zalretro.common.view.CircleProgressView
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.controller.journeyrequest.JourneyRequestAdapter
import io.lanrerel.driver.controller.request.DriverLookupResponder
import io.lanrerel.driver.controller.network.push.DriverLookUpCreatedPush
import io.lanrerel.driver.controller.network.requests.LookupRespondRequest
import io.lanrerel.driver.helpers.MainThread
import io.lanrerel.driver.helpers.ParcelExtras
import io.lanrerel.driver.helpers.RingerController
import io.lanrerel.driver.util.readBoolean
import io.lanrerel.driver.util.writeBoolean
import io.lanrerel.driver.model.model.DriverLookup
import io.lanrerel.driver.ui.fragment.BaseFragment
import java.text.SimpleDateFormat
import java.util.Locale

class DriverLookupFragment : BaseFragment() {
    private lateinit var viewAnimatableRoot: AnimatableFrameLayout
    private  lateinit var viewAnimatableContent: AnimatableFrameLayout
    private  lateinit var viewOverlay: View
    private  var contentContainer: View? = null
    private lateinit var groupRecycler: RecyclerView
    private  lateinit var buttonAccept: View
    private  lateinit var buttonReject: View
    var driverLookup: DriverLookup? = null
        private set
    /**
     * This is the full timeout. refreshCountdownView divides remainingSeconds by it to get the
     * ring's fill fraction.
     */
    private var durationSeconds = 0f
    /**
     * Seeded from params.remainingSeconds and decremented once per tick. The lookup is dismissed
     * when it reaches zero.
     */
    private var remainingSeconds: Long = 0
    /**
     * Set after the first response goes out, so later taps, an overlay tap or the timeout cannot
     * send a second one.
     */
    private var requestSent = false
    /**
     * Lets returnResult deliver only the first outcome, whether it comes from the server reply or
     * from dismiss.
     */
    private var resultReturned = false
    private lateinit var viewCountdown: CircleProgressView
    private  lateinit var textCountdown: TextView
    private  lateinit var textPickupTime: TextView
    private var groupAdapter: JourneyRequestAdapter? = null

    /**
     * Cleared only by stopCountdown in onDestroy. Once it is false, any tick that still runs does
     * nothing.
     */
    private var active = true

    /**
     * Runs once per second on the main thread. It stops rescheduling when the fragment is
     * inactive, detached or paused; onFragmentResumed schedules it again.
     */
    private val countdownTask = Runnable {
        if (active && isAdded && !isPaused) {
            remainingSeconds--
            refreshCountdownView()
            // Example: starting from 2, a tick leaves 1 and reschedules. The next tick leaves 0
            // and calls dismiss, which sends the reject.
            if (remainingSeconds > 0) {
                scheduleCountdown()
            } else {
                dismiss()
            }
        }
    }

    private fun scheduleCountdown() {
        MainThread.postDelayed(countdownTask, 1000)
    }

    override fun onStart() {
        super.onStart()
        // The drawer stays disabled while the lookup is visible and is re-enabled in onStop.
        baseActivity?.setDrawerEnabled(false)
    }

    override fun onStop() {
        super.onStop()
        baseActivity?.setDrawerEnabled(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopCountdown()
        // The countdown is stopped and the ringer state restored however the lookup ended.
        RingerController.restoreRingerState()
    }

    override fun onBackPressed(fromSystem: Boolean): Boolean {
        // Back behaves like the timeout and the overlay tap, so it always ends in a reject.
        dismiss()
        return true
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // Every lookup ends in !!, so a missing or wrongly typed view in the layout throws here.
        viewAnimatableRoot = (rootView.findViewById<View>(R.id.animatable_root) as? AnimatableFrameLayout)!!
        viewAnimatableContent = (rootView.findViewById<View>(R.id.animatable_content_container) as? AnimatableFrameLayout)!!
        viewOverlay = rootView.findViewById<View>(R.id.view_overlay)!!
        contentContainer = rootView.findViewById<View>(R.id.content_container)
        buttonAccept = rootView.findViewById<View>(R.id.button_accept)!!
        buttonReject = rootView.findViewById<View>(R.id.button_reject)!!
        groupRecycler = findRecyclerView(R.id.passenger_details_recycler)!!
        viewCountdown = (rootView.findViewById<View>(R.id.view_countdown) as? CircleProgressView)!!
        textCountdown = findTextView(R.id.text_countdown)!!
        textPickupTime = findTextView(R.id.text_departure_time)!!
        viewAnimatableRoot.setTranslationAnimationEnabled(false)
        viewAnimatableRoot.setValueListener(object : ValueListener {
            override fun onValueChanged(value: Float) {
                viewAnimatableContent.setAnimValue(value)
                // The root's animation value also drives the content. Value 0 gives the overlay
                // alpha 0.5, and value 1 fades it out completely.
                viewOverlay.alpha = 0.5f * (1 - value)
            }
        })
        val params: DriverLookUpCreatedPush.Parameters = ParcelExtras.getParcelOrDefault(
            arguments
        ) { DriverLookUpCreatedPush.Parameters() }
        driverLookup = params.driverLookup
        // timeout must be present in the parameters, because the !! throws otherwise.
        durationSeconds = params.timeout!!.toFloat()
        remainingSeconds = params.remainingSeconds
        bindData()
        viewOverlay.setOnClickListener { dismiss() }
         buttonAccept.setOnClickListener { respond(true, false) }
         buttonReject.setOnClickListener { respond(false, false) }
        // The first tick is queued only after the duration and remaining seconds are set.
        scheduleCountdown()
    }

    fun bindData() {
        bindDepartureText()
        bindGroups()
    }

    private fun bindGroups() {
        groupAdapter = JourneyRequestAdapter(activity)
        // Without a lookup, the adapter is still attached but holds no groups.
        if (driverLookup != null) {
            groupAdapter?.setGroups(driverLookup?.journeyPassengerGroups)

        }
        // A frozen layout blocks scrolling and relayout of the passenger list.
        groupRecycler.isLayoutFrozen = true
        groupRecycler.layoutManager = LinearLayoutManager(activity)
        groupRecycler.adapter = groupAdapter
    }

    private fun bindDepartureText() {
        val pickupTime = driverLookup?.departureTime
        // The pickup line is hidden when the lookup has no departure time.
        ViewUtil.setVisible(textPickupTime, pickupTime != null)
        if (pickupTime != null) {
            // Example: a departure at 14:05 is formatted as "14:05" and placed into the
            // joruney_request_pickup_at string.
            val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
            textPickupTime.text = getString(
                R.string.joruney_request_pickup_at,
                formatter.format(pickupTime)
            )
        }
    }

    override fun onFragmentResumed() {
        super.onFragmentResumed()
        refreshCountdownView()
        // Any queued tick is cancelled before rescheduling. Otherwise a resume could leave two
        // ticks queued and count down twice per second.
        MainThread.cancel(countdownTask)
        scheduleCountdown()
    }

    private fun refreshCountdownView() {
        // Example: 15 of 30 seconds left gives a progress of 0.5. Both clamps keep negative
        // remaining values from showing.
        val progress = Math.max(0f, remainingSeconds / durationSeconds)
        viewCountdown.setValueAnimated(progress)
        textCountdown.text = Math.max(0L, remainingSeconds).toString()
    }

    override fun getLayoutResId() = R.layout.fragment_incoming_driver_lookup
    override val isEventBusEnabled get() = false

    private fun respond(accept: Boolean, manual: Boolean) {
        // Whichever of accept, reject or dismiss runs first decides the response. Later calls are
        // ignored.
        if (!requestSent) {
            // This throws when no lookup is bound, before requestSent is set.
            val id = driverLookup?.id ?: error("driver id is null")
            DriverLookupResponder(activity, DriverLookupCallback(accept, manual))
                .load(id, accept)
            requestSent = true
        }
    }

    private fun finishWithResult(accept: Boolean) {
        returnResult(accept)
    }

    /**
     * User didn't make any choice and incoming request timed out
     * or cancel action pressed.
     * Send reject response to the server.
     */
    fun dismiss() {
        // Passes manual=true, so the reject callback reports its network errors as handled. The
        // result is returned at once without waiting for the server; returnResult delivers only
        // the first result, so the response that arrives later delivers none.
        respond(false, true)
        returnResult(false)
    }

    private fun returnResult(accept: Boolean) {
        if (resultReturned) return
        resultReturned = true
        val result = Result()
        result.setAccepted(accept)
        val data = Intent()
        ParcelExtras.putParcelInIntent(data, result)
        // The result code is always RESULT_OK, so callers tell accept from reject only by the flag
        // in the Result parcel.
        deliverResult(Activity.RESULT_OK, data)
    }

    private fun stopCountdown() {
        // The flag is cleared as well as the task cancelled, so a tick that still runs neither
        // counts nor reschedules.
        active = false
        MainThread.cancel(countdownTask)
    }

    /**
     * Carries only the accepted flag, written and read as one boolean through the writeBoolean and
     * readBoolean helpers.
     */
    class Result() : Parcelable {

        private var accepted = false
        fun setAccepted(accepted: Boolean) {
            this.accepted = accepted
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeBoolean(accepted)
        }

        override fun describeContents(): Int {
            return 0
        }

        constructor(parcel: Parcel) : this() {
            accepted = parcel.readBoolean()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Result?> = object : Parcelable.Creator<Result?> {
                override fun createFromParcel(parcel: Parcel): Result? {
                    return Result(parcel)
                }

                override fun newArray(size: Int): Array<Result?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * On success, finishWithResult returns accept. That result is dropped if dismiss already
     * delivered one.
     */
    private inner class DriverLookupCallback(
        private val accept: Boolean,
        private val handleError: Boolean
    ) :
        LookupRespondRequest.LookupRespondDelegate() {
        override fun onResponse(responseData: LookupRespondRequest.LookupRespondResponse) {
            finishWithResult(accept)
        }

        override fun onException(e: NetworkException?): Boolean {

            // handleError is true only for the reject sent by dismiss. No result is returned here,
            // and requestSent stays set, so after a failed button response the outcome comes from
            // dismiss.
            return handleError
        }
    }
}
