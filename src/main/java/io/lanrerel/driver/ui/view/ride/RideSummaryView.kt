/*
 * Shows one past journey as a summary row: the layout is inflated and its child views are looked
 * up in the constructor, and each assignment to journey rebinds them through bindJourney. Binding
 * reads the journey's other passenger group for dates, times, addresses, payment type and
 * cancellation state. It reads the application config for the currency of the driver's partner,
 * and the journey type for the icon. Subclasses may override bindJourney and reuse the protected
 * views together with bindAddress and setRideTypeIcon.
 */
package io.lanrerel.driver.ui.view.ride

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.CsvUtils
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import io.lanrerel.driver.helpers.AmountFormatter
import io.lanrerel.driver.helpers.DateFormatter
import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.dao.ApplicationStateDAO
import io.lanrerel.driver.model.model.Currency
import io.lanrerel.driver.model.model.journey.JourneyHistory
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup.PassengerGroupState
import io.lanrerel.driver.model.model.journey.JourneyType
import java.util.Date

open class RideSummaryView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Views are looked up here, before any journey can be assigned, so the setter's call to
     * bindJourney never meets an uninitialised lateinit field.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Every assignment, null included, rebinds at once; there is no separate refresh call.
     */
    var journey: JourneyHistory? = null
        set(value) {
            field = value
            bindJourney()
        }

    protected lateinit var viewCancelled: View
    protected lateinit var textRideDay: TextView
    protected lateinit var textRideDate: TextView
    protected lateinit var textPickupTime: TextView
    protected lateinit var textPickupAddress: TextView
    protected lateinit var textPickupAddressDetail: TextView
    protected lateinit var textDropoffTime: TextView
    protected lateinit var textDropoffAddress: TextView
    protected lateinit var textDropoffAddressDetail: TextView

    private lateinit var textFare: TextView
    private lateinit var textPaymentType: TextView
    private lateinit var textCancelled: TextView
    private lateinit var imageRideType: ImageView

    private fun initViews() {
        View.inflate(context, R.layout.view_ride_summary, this)
        viewCancelled = findViewById(R.id.view_cancelled)
        textCancelled = findViewById(R.id.text_cancelled)
        imageRideType = findViewById(R.id.image_ride_type)

        textRideDay = findViewById(R.id.text_ride_day)
        textRideDate = findViewById(R.id.text_ride_date)
        textPickupTime = findViewById(R.id.text_ride_time_start)
        textPickupAddress = findViewById(R.id.text_pickup_address)
        textPickupAddressDetail = findViewById(R.id.text_pickup_address_detail)
        textDropoffTime = findViewById(R.id.text_ride_time_finish)
        textDropoffAddress = findViewById(R.id.text_dropoff_address)
        textDropoffAddressDetail = findViewById(R.id.text_dropoff_address_detail)
        textFare = findViewById(R.id.text_fare)
        textPaymentType = findViewById(R.id.text_payment_type)
    }

    protected open fun bindJourney() {
        // Format and populate views
        var isCancelled = false
        var passengerGroupState: PassengerGroupState? = null
        // Stays as the unknown label when the journey or its other passenger group is null.
        var paymentTypeString: String? = context.getString(R.string.generic_unknown)
        // fare is the inner block's formatted amount, or empty when the journey or its other
        // passenger group is null; in that case the day, date, time and address views are not
        // touched and keep whatever they showed before.
        val fare = journey?.let { journeyHistory ->
            val driver = ApplicationStateDAO.driver
            journeyHistory.otherJourneyPassengerGroup?.let {
                passengerGroupState = it.state
                isCancelled = it.isCancelled()

                // A missing creation date falls back to the current time, so the day and date rows
                // show today.
                val created = journeyHistory.created ?: Date()
                val pickupDate = it.pickup?.date?.let { DateFormatter.formatTime(it) }
                val dropoffDate = it.dropoff?.date?.let { DateFormatter.formatTime(it) }

                textRideDay.text = DateFormatter.formatDay(created)
                textRideDate.text = DateFormatter.formatDate(created)

                textPickupTime.text = pickupDate
                textDropoffTime.text = dropoffDate

                val pickupAddressString = it.pickup?.address ?: ""
                bindAddress(pickupAddressString, textPickupAddress, textPickupAddressDetail)

                val dropoffAddressString = it.dropoff?.address ?: ""
                bindAddress(dropoffAddressString, textDropoffAddress, textDropoffAddressDetail)

                // A null driver or partner passes a null code to getCurrencyWithCode.
                val currency = ApplicationConfigDAO.applicationConfig.getCurrencyWithCode(driver?.partner?.currencyCode)
                val fare = formatFare(journeyHistory.summary?.finalAmount, currency)
                paymentTypeString = context.getString(it.getPaymentTypeString())
                fare
            }
        } ?: ""

        textFare.text = fare
        textPaymentType.text = paymentTypeString

        // With no passenger group, isCancelled stays false and the banner is hidden, though
        // textCancelled still gets the cancelled message because the state is null.
        ViewUtil.setVisible(viewCancelled, isCancelled)
        textCancelled.setText(stateMessageRes(passengerGroupState))

        // Only CLASSIC gets the classic icon; every other type, and a null journey, gets the pool
        // icon.
        setRideTypeIcon(journey?.type == JourneyType.CLASSIC)
    }

    /**
     * A null amount yields an empty string rather than a formatted zero.
     */
    private fun formatFare(amount: Int?, currency: Currency?): String {
        return if (amount != null) AmountFormatter.format(amount, currency) else ""
    }

    /**
     * NO_SHOW maps to its own message; every other state, null included, maps to the cancelled
     * message.
     */
    private fun stateMessageRes(state: PassengerGroupState?): Int {
        when (state) {
            PassengerGroupState.NO_SHOW -> return R.string.ride_history_state_no_show
            else -> {
            }
        }
        return R.string.ride_history_state_cancelled
    }

    protected fun setRideTypeIcon(isClassicType: Boolean) {
        val drawableRes = if (isClassicType) R.drawable.icon_classic_dark else R.drawable.icon_pool_dark
        imageRideType.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
    }

    /**
     * The first element of the result from parsePair fills the short view and the second fills the
     * detail view; bindJourney passes an empty string for a missing address.
     */
    protected fun bindAddress(address: String, short: TextView, detail: TextView) {
        val parts = CsvUtils.parsePair(address)
        short.text = parts.first
        detail.text = parts.second
    }

}
