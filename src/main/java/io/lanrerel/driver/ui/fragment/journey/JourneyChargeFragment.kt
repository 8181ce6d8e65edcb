/*
 * Lets the driver enter a fare, accepts it only as a finite, non-negative number, converts it to
 * minor currency units and submits it through JourneyStatusUpdater. initViews must run first: it
 * binds every view, ties the submit button to the input through ValidationButtonBinder and
 * NumberValidator, and puts the partner currency symbol in the hint. When the request succeeds,
 * ChargeCallback reloads the journey and then posts a FareAmountHolder with the same parsed amount
 * on the default EventBus. Separately, the animatable root reports values that fade the content
 * and overlay, and the first time the value reaches zero the input takes focus and the keyboard
 * opens.
 */
package io.lanrerel.driver.ui.fragment.journey

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import com.zalretro.common.validation.Validator
import com.zalretro.common.validation.ui.ValidationButtonBinder
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.getColor
import com.zalretro.common.util.shared.animatable.AnimatableFrameLayout
import com.zalretro.common.util.shared.animatable.AnimatableRelativeLayout
import com.zalretro.common.util.shared.animatable.ValueListener
import io.lanrerel.driver.ui.view.SplytButton

import com.zalretro.common.view.SplytTextInputLayout
import com.zalretro.common.view.edittext.ValidationEditText
import com.oga.driver.R
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.network.requests.JourneyChargeRequest
import io.lanrerel.driver.controller.request.JourneyStatusUpdater
import io.lanrerel.driver.model.FareAmountHolder
import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.Currency
import io.lanrerel.driver.model.model.config.AppConfig
import io.lanrerel.driver.ui.fragment.BaseFragment
import org.greenrobot.eventbus.EventBus

class JourneyChargeFragment : BaseFragment() {

    /**
     * Its updateButton result gates submitCharge, so the request is sent only when this binder
     * accepts the bound input.
     */
    private lateinit var formValidator: ValidationButtonBinder
    private lateinit var viewAnimatableContent: AnimatableRelativeLayout
    private lateinit var viewAnimatableRoot: AnimatableFrameLayout
    private lateinit var textCharge: ValidationEditText
    private lateinit var textChargeLayout: SplytTextInputLayout
    private lateinit var buttonSubmit: SplytButton
    private lateinit var viewProgress: ProgressBar
    private lateinit var viewOverlay: View
    private lateinit var contentContainer: View
    /**
     * Both helpers are created with the fragment, so they already exist when initViews attaches
     * them to views.
     */
    private val numberValidator = NumberValidator()
    private val animationListener = ChargeOverlayAnimationListener()

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // The safe cast followed by !! turns a missing view, or one of another type, into an
        // immediate NullPointerException during setup.
        viewAnimatableRoot = (rootView.findViewById<View>(R.id.animatable_root) as? AnimatableFrameLayout)!!
        viewAnimatableContent =
            (rootView.findViewById<View>(R.id.animatable_content_container) as? AnimatableRelativeLayout)!!
        viewOverlay = rootView.findViewById<View>(R.id.view_overlay)!!
        contentContainer = rootView.findViewById<View>(R.id.content_container)!!
        textCharge = (rootView.findViewById<View>(R.id.text_fare) as? ValidationEditText)!!
        textChargeLayout = (rootView.findViewById<View>(R.id.text_fare_layout) as? SplytTextInputLayout)!!
        buttonSubmit = (rootView.findViewById<View>(R.id.button_submit) as? SplytButton)!!
        viewProgress = (rootView.findViewById<View>(R.id.view_progress) as? ProgressBar)!!

        ViewUtils.tintBackground(textCharge, getColor(R.color.caribbean_green))
        viewAnimatableRoot.setTranslationAnimationEnabled(false)
        // Each animation value from the root goes to animationListener, which drives the content,
        // the overlay and the first focus.
        viewAnimatableRoot.setValueListener(animationListener)
        buttonSubmit.setOnClickListener(View.OnClickListener { submitCharge() })

        formValidator = ValidationButtonBinder(activity, buttonSubmit)
        formValidator.addEditText(textCharge)
        textCharge.setTextValidator(numberValidator)
        // The hint shows "?" when the driver, the partner or a matching currency is not found.
        val currencySymbol = partnerCurrency?.currencySymbolString ?: "?"
        textChargeLayout.setHint(getString(R.string.generic_fare_amount, currencySymbol))
    }

    private fun submitCharge() {
        if (formValidator.updateButton()) {
            try {
                // Parse the fare amount
                val chargeAmount: Int = this.chargeAmount

                // Submit the charge request
                val callback: JourneyChargeRequest.JourneyChargeDelegate = ChargeCallback(chargeAmount)
                // The amount sent with the request and the amount later posted in FareAmountHolder are
                // the same parsed value, held by ChargeCallback.
                JourneyStatusUpdater(activity, callback).submit(chargeAmount)
            } catch (e: NumberFormatException) {
                // A parse failure is logged with the raw text and no request is sent.
                Logger.reportError("Failed to parse charge amount [%s]", e, textCharge.text)
            }
        }
    }

    private fun focusChargeInput() {
        focusAndShowKeyboard()
    }

    private fun focusAndShowKeyboard() {
        textCharge.requestFocus()
        val imm = textCharge.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(textCharge, 0)
        // Puts the caret after any existing text, or at 0 when the text is null.
        textCharge.setSelection(textCharge.text?.length ?: 0)
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_journey_charge

    override val isEventBusEnabled: Boolean
        get() = false

    /**
     * Keeps the amount that was submitted, so the later event carries exactly that value; only
     * success is handled here.
     */
    private inner class ChargeCallback(private val chargeAmount: Int) : JourneyChargeRequest.JourneyChargeDelegate() {
        override fun onSuccess(responseData: JourneyChargeRequest.JourneyChargeResponse) {
            postChargeEvent(chargeAmount) // Reload the journey, then post the charge event
        }
    }

    /**
     * Parse the user input and return charged amount
     *
     * @return Charged amount, in minor currency units
     */
    private val chargeAmount: Int
        get() {
            // Text that is not a number throws NumberFormatException, which submitCharge catches.
            val amount: Double = java.lang.Double.parseDouble(textCharge.text.toString())
            // Falls back to 2 decimal places when the currency or its decimal symbol is unknown.
            val decimalPlaces: Int = partnerCurrency?.getDecimalSymbol()?.decimalPlaces ?: 2
            val base10 = Math.pow(10.0, decimalPlaces.toDouble())
            // Scales to minor units and rounds, for example "12.5" with 2 places gives 1250, and
            // with 0 places Math.round(12.5) gives 13; the Long result is then narrowed to Int.
            return Math.round(amount * base10).toInt()
        }

    /**
     * Retrieve currency for partner associated with current running driver instance
     *
     * @return Currency of the partner, if known
     */
    private val partnerCurrency: Currency?
        get() {
            val driver = ApplicationStateDAO.driver
            val applicationConfig: AppConfig = ApplicationConfigDAO.applicationConfig
            // The lookup receives a null code when there is no current driver or partner, so the
            // result can be null.
            return applicationConfig.getCurrencyWithCode(driver?.partner?.currencyCode)
        }

    /**
     * The journey passed to the callback is ignored; only the amount is posted, and only after
     * loadJourneyThen invokes the callback.
     */
    private fun postChargeEvent(chargeAmount: Int) {
        // Loads the journey, then notifies subscribers that it was charged
        loadJourneyThen(true) { journey -> EventBus.getDefault().post(FareAmountHolder(chargeAmount)) }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class NumberValidator : Validator() {
        /**
         * Accepts a finite amount of zero or more that Double.parseDouble accepts, exponents
         * included.
         */
        override fun isValid(input: String?): Boolean {

            return try {
                // Rejects negatives, NaN (NaN >= 0 is false) and infinities, and accepts forms
                // such as "1e3"; null or unparseable input throws and gives false.
                java.lang.Double.parseDouble(input).let { it >= 0 && !it.isInfinite() }
            } catch (ignored: Exception) {
                false
            }
        }
    }

    private inner class ChargeOverlayAnimationListener : ValueListener {
        /**
         * Makes sure focusing happens once for the life of this listener, even if the value
         * returns to zero again.
         */
        private var dismissStarted = false
        override fun onValueChanged(value: Float) {
            viewAnimatableContent.setAnimValue(value)
            // Maps value 1 to a clear overlay and 0 to half opacity, for example 0.4 gives 0.3.
            viewOverlay.alpha = (1 - value) * .5f

            // Detect end on animation
            if (value == 0f && !dismissStarted) {
                dismissStarted = true
                focusChargeInput()
            }
        }

    }
}
