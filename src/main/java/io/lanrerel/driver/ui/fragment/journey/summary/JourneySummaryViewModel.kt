/*
 * Holds the journey summary screen's display state as observable fields for data binding, turning
 * a summary response and a currency into formatted text. bindSummary is the entry point. It fans
 * out to the per-value update methods, each of which writes one observable, and then fills the
 * passenger names and the payment type from the journey's groups. The payment verification fields
 * are driven separately through startVerification and the show* methods, which only set a flag and
 * a message.
 */
package io.lanrerel.driver.ui.fragment.journey.summary

import android.content.Context
import android.databinding.BaseObservable
import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import android.databinding.ObservableFloat
import com.oga.driver.R
import io.lanrerel.driver.app.SplytApplication
import io.lanrerel.driver.controller.network.requests.JourneySummaryRequest
import io.lanrerel.driver.helpers.AmountFormatter
import io.lanrerel.driver.helpers.DurationFormatter
import io.lanrerel.driver.model.model.Currency
import io.lanrerel.driver.model.model.journey.JourneyDetails
import io.lanrerel.driver.model.model.journey.getPaymentTypeTextRes

class JourneySummaryViewModel : BaseObservable() {

    companion object {
        /**
         * Text shown in the amount, distance and time fields until bindSummary supplies a value; a
         * field whose value never arrives keeps it.
         */
        private const val PLACEHOLDER = "…"
    }

    val finalAmountText = ObservableField<String>(PLACEHOLDER)
    val distanceText = ObservableField<String>(PLACEHOLDER)
    val timeText = ObservableField<String>(PLACEHOLDER)
    private val journeyAmountText = ObservableField<String>(PLACEHOLDER)
    val tollRoadsAmountText = ObservableField<String>(PLACEHOLDER)
    val reductionAmountText = ObservableField<String>(PLACEHOLDER)
    /**
     * Unlike the amount fields, the group and payment texts start as null rather than the
     * placeholder.
     */
    val groupsText = ObservableField<String>()
    val paymentTypeText = ObservableField<String>()

    val verificationVisible = ObservableBoolean(false)
    val paymentVerificationMessage = ObservableField<String>()
    val paymentVerificationFailed = ObservableBoolean(false)
    val progress = ObservableFloat(0f)

    private fun updateFinalAmount(finalAmount: Int, currency: Currency) {
        val formatted = AmountFormatter.format(finalAmount, currency)
        finalAmountText.set(formatted)
    }


    /**
     * Joins the first passenger's first name from each group with " & ", so groups whose first
     * names are A and B give "A & B". A group with no passengers or no name shows "???", and null
     * groups set the text to null.
     */
    private fun updateGroups(journey: JourneyDetails) {
        val groupsText = journey.groups?.joinToString(" & ") {
            it
                .passengers
                ?.firstOrNull()
                ?.passenger
                ?.firstName
                ?: "???"
        }

        this.groupsText.set(groupsText)
    }

    /**
     * Only the first group's configuration decides the payment type, which is resolved to a string
     * and inserted into the journey_summary_payment_type template; with no groups the text becomes
     * null.
     */
    private fun updatePaymentType(journey: JourneyDetails) {
        val text =
            journey
                .groups
                ?.firstOrNull()
                ?.let {
                    val paymentType = SplytApplication.application.getString(getPaymentTypeTextRes(it.configuration))
                    SplytApplication.application.getString(R.string.journey_summary_payment_type, paymentType)
                }

        paymentTypeText.set(text)
    }

    /**
     * Nothing is updated when the currency, the journey or its summary is null, and each null
     * summary value leaves its field's previous text in place; groups and payment type are
     * refreshed whenever a summary exists.
     */
    fun bindSummary(summaryData: JourneySummaryRequest.JourneySummaryResponse, currency: Currency?) {
        currency?.let { cur ->
            summaryData.journey?.let { journey ->
                journey.summary?.apply {
                    finalAmount?.let {
                        updateFinalAmount(it, cur)
                    }
                    journeyAmount?.let {
                        updateJourneyAmount(it, cur)
                    }
                    reductionAmount?.let {
                        updateReductionAmount(it, cur)
                    }
                    tollRoadsAmount?.let {
                        updateTollRoadsAmount(it, cur)
                    }
                    getDistanceKilometers()?.let {
                        updateDistance(it)
                    }
                    getTimeMinutes()?.let {
                        updateTime(it)
                    }

                    updateGroups(journey)
                    updatePaymentType(journey)
                }
            }
        }
    }

    fun updateDistance(distance: Double) {
        // Rounds to two decimals, so 3.456 becomes "3.46 Km"; String.format uses the default
        // locale, so the decimal separator can be a comma.
        distanceText.set(String.format("%.2f Km", distance))
    }

    fun updateTime(time: Int) {
        timeText.set(DurationFormatter.formatDuration(time, DurationFormatter.DurationUnit.MINS))
    }

    fun updateJourneyAmount(journeyAmount: Int, currency: Currency) {
        val formatted = AmountFormatter.format(journeyAmount, currency)
        journeyAmountText.set(formatted)
    }

    fun updateReductionAmount(reductionAmount: Int, currency: Currency) {
        val formatted = AmountFormatter.format(reductionAmount, currency)
        reductionAmountText.set(formatted)
    }

    fun updateTollRoadsAmount(tollRoadsAmount: Int, currency: Currency) {
        val formatted = AmountFormatter.format(tollRoadsAmount, currency)

        tollRoadsAmountText.set(formatted)
    }

    /**
     * The three show* methods differ only in the message resource and the failure flag, which only
     * showVerificationFailure sets to true.
     */
    fun showVerificationProgress(context: Context) {
        paymentVerificationMessage.set(
                context.getString(R.string.payment_verification_progress)
        )
        paymentVerificationFailed.set(false)
    }

    fun showVerificationSuccess(context: Context) {
        paymentVerificationMessage.set(
                context.getString(R.string.payment_verification_success)
        )
        paymentVerificationFailed.set(false)
    }

    fun showVerificationFailure(context: Context) {
        paymentVerificationMessage.set(
                context.getString(R.string.payment_verification_failure_title)
        )
        paymentVerificationFailed.set(true)
    }

    /**
     * Only turns the verification section on; the show* methods decide what it displays.
     */
    fun startVerification() {
        verificationVisible.set(true)
    }
}
