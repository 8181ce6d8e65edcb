/*
 * Shows the end-of-journey summary, or a payment verification state that leads into it. A lazily
 * built controller requests the summary. "Not found" answers show a spinning verification frame
 * and retry every five seconds while the fragment is active. Each response is bound to the view
 * model, and shouldShowSummary chooses either the summary frame or a success or failure icon.
 * After a success the icon stays for three seconds before refresh switches to the summary. A
 * refresh while the summary is visible sends the end request, whose answer posts an event on the
 * default EventBus. Pending delayed tasks are cancelled in onStop and restarted in onStart.
 */
package io.lanrerel.driver.ui.fragment.journey.summary

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.zalretro.common.util.ViewUtil
import com.zalretro.common.util.animation.EmptyAnimatorListener
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout
import com.zalretro.common.util.shared.animatable.AnimatableRelativeLayout
import com.zalretro.common.util.shared.animatable.ValueListener
import com.zalretro.common.view.SplytToolbar
import com.zalretro.network.exception.NetworkException
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.request.JourneyCancel
import io.lanrerel.driver.controller.request.ToggleAvailability
import io.lanrerel.driver.controller.network.requests.JourneyEndRequest
import io.lanrerel.driver.controller.network.requests.JourneySummaryRequest
import io.lanrerel.driver.databinding.JourneySummaryBinding
import io.lanrerel.driver.helpers.ActivityNavigator
import io.lanrerel.driver.helpers.IconLoader
import io.lanrerel.driver.helpers.MainThread
import io.lanrerel.driver.model.EmptyMarkerEvent
import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.Currency
import io.lanrerel.driver.model.model.journey.JourneyType
import io.lanrerel.driver.model.model.journey.isPayOnBoard
import io.lanrerel.driver.model.model.payment.PaymentIn
import io.lanrerel.driver.ui.fragment.BaseFragment
import org.greenrobot.eventbus.EventBus

class SummaryFragment : BaseFragment(), SummaryRefresher {

    private lateinit var viewAnimatableRoot: AnimatableFrameLayout
    private lateinit var viewAnimatableContent: AnimatableRelativeLayout
    private lateinit var viewVerificationFrame: View
    private lateinit var viewSummaryFrame: View
    private lateinit var verificationSpinner: ImageView
    private var currency: Currency? = null

    /**
     * Set by the first response and never cleared. While it is false, each onStart issues the
     * request again.
     */
    private var responseReceived = false
    /**
     * Guards showVerificationState so the frame is set up and the spinner started only once. It
     * also feeds the summary decision.
     */
    private var verificationShown = false
    /**
     * Delay before the request is retried after a "not found" answer.
     */
    private val timeoutMs = 5000L
    /**
     * Time the success icon stays before refresh shows the summary.
     */
    private val successDelayMs = 3000L

    private val viewModel = JourneySummaryViewModel()

    /**
     * The first load passes false to load, and every later load passes true.
     */
    private var isFirstLoad = true

    /**
     * The controller is built on first use, normally from onStart, when the activity is available.
     */
    private val queryController: ToggleAvailability by lazy {
        ToggleAvailability(activity,
                object : JourneySummaryRequest.JourneySummaryDelegate() {
                    override fun onResponse(responseData: JourneySummaryRequest.JourneySummaryResponse) {
                        responseReceived = true
                        applyResponse(responseData)
                    }

                    // A network failure only shows the notification and posts no retry, so the
                    // request is issued again on the next onStart because no response has arrived.
                    override fun onException(error: NetworkException?): Boolean {
                        SplytApplication.application.showNoInternetNotification()
                        return true
                    }

                    // The retry is posted only while the fragment is active. A retry missed while
                    // stopped is restarted by onStart.
                    override fun onJourneyNotFound() {
                        showVerificationState()
                        if(isFragmentActive) {
                            MainThread.postDelayed(fallbackRunnable, timeoutMs)
                        }
                    }
                })
    }

    /**
     * isFirstLoad is cleared after load returns, so only the very first call passes false.
     */
    private val fallbackRunnable = Runnable { queryController.load(!isFirstLoad).also { isFirstLoad = false } }
    private val refreshRunnable = Runnable { refresh() }

    /**
     * The view comes from data binding. It is bound to the view model and given this fragment as
     * its listener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val binding = JourneySummaryBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.setListener(this)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return -1
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        ActivityNavigator.hideKeyboard(activity)
        (rootView.findViewById<View>(R.id.view_toolbar) as? SplytToolbar)?.toolbar?.title = getString(R.string.journey_title_summary)

        viewAnimatableContent = (rootView.findViewById<View>(R.id.animatable_content_container) as? AnimatableRelativeLayout)!!
        viewVerificationFrame = rootView.findViewById<View>(R.id.verification_frame)!!
        viewSummaryFrame = rootView.findViewById<View>(R.id.content_container)!!
        verificationSpinner = viewVerificationFrame.findViewById(R.id.verification_spinner)
        viewAnimatableRoot = (rootView.findViewById<View>(R.id.animatable_root) as? AnimatableFrameLayout)!!
        viewAnimatableRoot.setTranslationAnimationEnabled(false)

        // Each root animation value drives the content container and sets progress to (1 - value)
        // * 0.5, so a value of 1 gives 0 and a value of 0 gives 0.5.
        viewAnimatableRoot.setValueListener(object : ValueListener {
            private var reachedZero = false
            override fun onValueChanged(value: Float) {
                viewAnimatableContent.setAnimValue(value)
                viewModel.progress.set((1 - value) * 0.5f)
                if (value == 0f && !reachedZero) {
                    reachedZero = true
                }
            }
        })
        loadCurrency()
    }

    fun loadCurrency() {
        // The code is passed through let, not ?.let, so a missing driver, partner or code reaches
        // getCurrencyWithCode as null.
        currency = ApplicationStateDAO.driver?.partner?.currencyCode.let { ApplicationConfigDAO.applicationConfig.getCurrencyWithCode(it) }
    }

    override fun onStart() {
        super.onStart()
        runFallbackIfPending()
    }

    override fun onStop() {
        super.onStop()
        cancelCallbacks()
    }

    /**
     * Requests the journey summary if no response has been received yet, or posts the refresh
     * again while the success icon still shows.
     */
    private fun runFallbackIfPending() {
        // After a stop cancelled a pending retry or refresh, this restarts it on the next start.
        if (!responseReceived) {
            fallbackRunnable.run()
        } else if (ViewUtil.isVisible(viewVerificationFrame) && !viewModel.paymentVerificationFailed.get()) {
            // A response applied while stopped has posted it already, so it is posted once.
            MainThread.cancel(refreshRunnable)
            MainThread.postDelayed(refreshRunnable, successDelayMs)
        }
    }

    private fun cancelCallbacks() {
        // Both delayed tasks are removed on stop so neither runs against a stopped fragment;
        // onStart restarts the request or the refresh if still needed.
        MainThread.cancel(fallbackRunnable)
        MainThread.cancel(refreshRunnable)
    }

    private fun animateSpinner() {
        verificationSpinner.rotation = 0f
        // Each turn takes one second, and the end callback starts the next turn, which makes the
        // spin loop until stopSpinner runs.
        verificationSpinner.animate().setDuration(1000).rotation(360f)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        animateSpinner()
                    }
                }).start()
    }

    private fun stopSpinner() {
        verificationSpinner.rotation = 0f
        // The listener is cleared before cancel so the end callback fired by cancelling does not
        // start another turn.
        verificationSpinner.animate().setListener(null).cancel()
    }

    private fun showVerificationState() {
        if (!verificationShown) {
            verificationShown = true
            viewVerificationFrame.visibility = View.VISIBLE
            viewModel.showVerificationProgress(activity)
            verificationSpinner.setImageDrawable(IconLoader.loadIcon(R.drawable.vector_payment_spinner))
            animateSpinner()
        }
    }

    /**
     * Decides whether the summary is shown instead of the payment verification state.
     */
    private fun shouldShowSummary(response: JourneySummaryRequest.JourneySummaryResponse): Boolean {
        // With no verification shown and a first payment not marked TRANSITION_TO_CASH, the
        // summary is shown. This includes the case where there are no payments. Otherwise, a
        // failed response for a POOL journey shows the summary. A failed non-POOL journey shows it
        // only when pay-on-board and not TRANSITION_TO_CASH. A succeeded response, or one without
        // a first-group configuration, keeps verification.
        if (!verificationShown && response.payins?.firstOrNull()?.status != PaymentIn.PaymentStatus.TRANSITION_TO_CASH) {
            return true
        }

        if (!response.isSucceeded) {
            val configuration = response.journey?.groups?.getOrNull(0)?.configuration
            if (configuration != null) {
                if (configuration.journeyType != JourneyType.POOL) {
                    if (!isPayOnBoard(configuration.paymentType)) {
                        return false
                    }
                    if (response.payins?.firstOrNull()?.status == PaymentIn.PaymentStatus.TRANSITION_TO_CASH) {
                        return false
                    }
                }
                return true
            }
        }

        return false
    }

    private fun applyResponse(response: JourneySummaryRequest.JourneySummaryResponse) {
        viewModel.bindSummary(response, currency)
        val isSummary = shouldShowSummary(response)
        // The two frames are always set opposite, so exactly one of them is visible.
        ViewUtil.setVisible(viewSummaryFrame, isSummary)
        ViewUtil.setVisible(viewVerificationFrame, isSummary.not())

        if (isSummary) {
            viewModel.startVerification()
        } else {
            val iconRes: Int
            if (response.isSucceeded) {
                iconRes = R.drawable.vector_payment_success
                viewModel.showVerificationSuccess(activity)
                // After three seconds, refresh finds the summary frame hidden and switches to it.
                MainThread.postDelayed(refreshRunnable, successDelayMs)
            } else {
                iconRes = R.drawable.vector_payment_failure
                viewModel.showVerificationFailure(activity)
                viewModel.startVerification()

                // The failure state uses its own bottom margin on the spinner frame.
                val spinnerFrame = viewVerificationFrame.findViewById<View>(R.id.verification_spinner_frame)
                (spinnerFrame.layoutParams as ViewGroup.MarginLayoutParams)
                        .bottomMargin = ViewUtil.getDimenPixelSize(R.dimen.payment_verification_failure_bottom_margin)
            }
            // Stopping first resets the rotation to zero, so the result icon is drawn upright and
            // static.
            stopSpinner()
            verificationSpinner.setImageResource(iconRes)
        }
    }

    override fun refresh() {
        // When the summary is already visible, refresh ends the journey through the request. When
        // verification is still showing, refresh only swaps the frames.
        if (ViewUtil.isVisible(viewSummaryFrame)) {
            JourneyCancel(activity, SummaryCallback()).load()
        } else {
            viewSummaryFrame.visibility = View.VISIBLE
            viewVerificationFrame.visibility = View.GONE
            viewModel.startVerification()
        }
    }

    private fun postCompletionEvent() {
        EventBus.getDefault().post(EmptyMarkerEvent())
    }

    private inner class SummaryCallback : JourneyEndRequest.JourneyEndDelegate() {
        override fun onResponse(response: JourneyEndRequest.JourneyEndResponse?) {

            // The end response is not read. Any answer posts the completion event.
            postCompletionEvent()
        }
    }

    override fun onDestroyView() {
        // The spin loop is stopped before the view is torn down.
        stopSpinner()
        super.onDestroyView()
    }
}
